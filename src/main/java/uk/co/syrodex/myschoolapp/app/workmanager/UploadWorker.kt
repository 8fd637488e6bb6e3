/*
 * Runs one file upload in the background and reports whether it succeeded. doWork reads the file
 * path and title from the work's input data, calls uploadVideo, and turns its boolean into output
 * data under FILE_UPLOAD_RESPONSE. uploadVideo posts progress 0, looks up the user and school ids
 * in stored config, and sends the file through the application's api. doWork must fill the title
 * field before uploadVideo runs, because uploadVideo reads it from there.
 */
package uk.co.syrodex.myschoolapp.app.workmanager

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.tordaren.uitoolkit2.models.Reply
import java.io.File
import uk.co.syrodex.myschoolapp.app.MSAApi
import uk.co.syrodex.myschoolapp.app.MSAApplication
import uk.co.syrodex.myschoolapp.app.db.DaoConfig

class UploadWorker(
    appContext: Context,
    workerParams: WorkerParameters
) :  CoroutineWorker(appContext, workerParams) {

    /**
     * These keys are shared with whoever enqueues the work and reads its progress and output, so
     * both sides must use the same strings.
     */
    companion object {
        const val FILE_UPLOAD_PATH = "FILE_UPLOAD_PATH"
        const val FILE_UPLOAD_TITLE = "FILE_UPLOAD_TITLE"
        const val FILE_UPLOAD_RESPONSE = "FILE_UPLOAD_RESPONSE"
        const val FILE_UPLOAD_PROGRESS = "FILE_UPLOAD_PROGRESS"


        const val TAG_UPLOAD_VIDEO= "TAG_UPLOAD_VIDEO"
        const val TAG_PROGRESS= "TAG_PROGRESS"

    }

    /**
     * This is read from the application singleton on every access instead of being stored in the
     * worker.
     */
    protected val api: MSAApi
        get() {
            return MSAApplication.getInstance().api
        }

    var fileInputPath: String?=null
    var fileUploadTitle: String?=null

    /**
     * This holds the last reply from post_video, so it can be read after uploadVideo returns.
     */
    var postVideo: Reply?= null

    override suspend fun doWork(): Result {


        fileInputPath = inputData.getString(FILE_UPLOAD_PATH)
        fileUploadTitle = inputData.getString(FILE_UPLOAD_TITLE)

       Log.i( "XXX","=== Start Worker.")
        Log.i( "XXX","Parameter " + fileInputPath + ", Title: " + fileUploadTitle)

        // Both branches write FILE_UPLOAD_RESPONSE, so an observer can read that one key whether
        // the work succeeds or fails.
        if (uploadVideo(fileInputPath)) {

            val outputData = workDataOf(Pair<String, Boolean>(
                FILE_UPLOAD_RESPONSE, true))

            Log.i( "XXX","=== End Worker OK")
            return Result.success(outputData)
        }else{
            val outputData = workDataOf(Pair<String, Boolean>(
                FILE_UPLOAD_RESPONSE, false))

            Log.i( "XXX","=== End Worker ERROR")
            return Result.failure(outputData)

        }
    }

    /**
     * Returns false when no file exists at the path. If either config id is null, nothing is
     * uploaded and false is returned after progress 100.
     */
    suspend fun uploadVideo(path: String?): Boolean {

        val f = File(path)
        if (f.exists()) {


            val progressData = Data.Builder()
                .putInt(FILE_UPLOAD_PROGRESS, 0)
                .build()
            setProgressAsync(progressData)

            val user_id: Int? = getConfigValI("user_id")
            val school_id: Int? = getConfigValI("school_id")
            if (user_id != null && school_id != null) {

                postVideo = api.post_video(fileUploadTitle, user_id, school_id, f)

                // Only a non-null reply whose status is true counts as success. A null reply or a
                // false status falls through to return false.
                if (postVideo != null)
                    if (postVideo!!.status) {

                        return true
                    }
                return false
            }
            val completeProgressData = Data.Builder()
                .putInt(FILE_UPLOAD_PROGRESS, 100)
                .build()

            setProgressAsync(completeProgressData)

            return false
        }
        return false
    }

    /**
     * A new DaoConfig is built on each call and queried against the application database.
     * uploadVideo treats a null result as a missing id.
     */
    protected fun getConfigValI(key: String): Int? {
        val dao: DaoConfig = DaoConfig()
        return dao.getValInt(
            key,
            MSAApplication.getInstance().db
        )
    }
}
