/*
 * Shows one calendar event's time, title, detail, optional map and web link, and lets the user
 * copy the event into the device calendar. onCreate takes the event from saved state or from the
 * arguments, and onCreateView draws it once. The view is drawn again whenever the activity-scoped
 * CalendarViewModel publishes a non-null latest event, and onPause clears that value. Adding to
 * the calendar first checks WRITE_CALENDAR; when the permission still has to be requested,
 * onRequestPermissionsResult completes the insert for the stored event. onResume sends a
 * view-tracking event and, if the reload flag was passed, asks the calendar model to reload.
 */
package uk.co.syrodex.myschoolapp.app.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tordaren.uitoolkit2.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Event;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;
import uk.co.syrodex.myschoolapp.app.util.Utils;
import uk.co.syrodex.myschoolapp.app.viewmodels.CalendarViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.MainViewModel;

public class CalendarEventDetailContentFragment extends FragmentExt3 {

    /**
     * Key for the event in both the creation arguments and the saved state; the pager adapter uses
     * it to hand each page its event.
     */
    public static final String BUNDLE_CALENDAR_EVENT = "calendar_event";
    /**
     * Optional boolean argument, false when absent; when true, onResume also asks the calendar
     * model to reload this event.
     */
    public static final String BUNDLE_CALENDAR_EVENT_RELOAD = "calendar_event_reload";
    private static final String TAG = "CalendarEventDetailContentFragment";
    // Request code for permissions
    private static final int PERMISSIONS_REQUEST_WRITE_CALENDAR = 1001;
    /**
     * Columns for the existence query, which only tests whether any row matches and never reads
     * these values.
     */
    private static final String[] CALENDAR_EVENT_PROJECTION = new String[]{
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
    };

    /**
     * Event given at creation; onSaveInstanceState keeps it, and it is what the insert uses after
     * a permission result, even when the view now shows an event published by the model.
     */
    private CalendarEvent calendarEvent;
    private CalendarViewModel mCalendarModel;
    private MainViewModel mMainModel;
    /**
     * Read only on a fresh creation, so after the fragment is recreated from saved state it stays
     * false.
     */
    private Boolean mReload = false;
    /**
     * updateUI finds every view through this root, so updateUI must not run before onCreateView
     * has set it.
     */
    private ViewGroup rootView;

    /**
     * The bundle should hold the event under BUNDLE_CALENDAR_EVENT and may hold
     * BUNDLE_CALENDAR_EVENT_RELOAD.
     */
    public static CalendarEventDetailContentFragment newInstance(Bundle bundle) {
        CalendarEventDetailContentFragment tabFragment = new CalendarEventDetailContentFragment();
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_CALENDAR_EVENT, calendarEvent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, and only a fresh creation reads the reload flag.
        if (savedInstanceState != null) {
            calendarEvent = savedInstanceState.getParcelable(BUNDLE_CALENDAR_EVENT);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                calendarEvent = args.getParcelable(BUNDLE_CALENDAR_EVENT);
                mReload = args.getBoolean(BUNDLE_CALENDAR_EVENT_RELOAD, false);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_calendar_detail_content,
                container, false);

        // Both models are scoped to the activity, so other fragments of that activity share them,
        // including the calendar model's latest event that can replace what this page shows.
        mMainModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        mCalendarModel = new ViewModelProvider(requireActivity()).get(CalendarViewModel.class);
        // Null values are skipped, so clearing the latest event never blanks the view.
        mCalendarModel.getLatestEvent().observe(getViewLifecycleOwner(), event -> {
            if (event != null) {
                updateUI(event);
            }
        });

        final TextView addToCalendar = rootView.findViewById(R.id.calendar_detail_add_text);
        addToCalendar.setText(translation.getAddToCalendar());
        final TextView openInMaps = rootView.findViewById(R.id.calendar_detail_open_in_map_text);
        openInMaps.setText(translation.getOpenInMaps());
        final TextView gotoWeb = rootView.findViewById(R.id.calendar_detail_open_in_web_text);
        gotoWeb.setText(translation.getOpen_web_link());

        // First draw with the event from onCreate; with a null event updateUI does nothing and the
        // layout keeps its default contents.
        updateUI(calendarEvent);

        return rootView;
    }

    /**
     * Rebinds the texts, visibility and click listeners for the given event; each call replaces
     * the earlier listeners, and the lambdas capture this event rather than the field.
     */
    public void updateUI(CalendarEvent event) {
        if (event != null) {
            final Context context = getActivity().getApplicationContext();
            final String packageName = context.getPackageName();
            // Time is formatted by Utils.formatDateTR only when the app's package name equals this
            // one value; any other package shows the event's ready-made time string.
            if (!TextUtils.isEmpty(packageName) &&
                    packageName.equals("uk.co.syrodex.hisar.app")) {
                ((TextView) rootView.findViewById(R.id.calendar_event_detail_time)).setText(Utils.formatDateTR(event));
            } else {
                ((TextView) rootView.findViewById(R.id.calendar_event_detail_time))
                        .setText(event.time);
            }
            ((TextView) rootView.findViewById(R.id.calendar_event_detail_title)).setText(event.description);
            ((TextView) rootView.findViewById(R.id.calendar_event_detail_description)).setText(event.detail);
            // The map and the open-in-maps row are only set up when maplink is set; otherwise both
            // are hidden.
            if (event.maplink) {
                setupMap(event);
                rootView.findViewById(R.id.calendar_detail_open_in_map).setOnClickListener(v -> {
                    // When no maps app can be opened, the user gets a warning dialog instead.
                    boolean openedMaps = ShareUtils.openGoogleMaps(event.location_lat,
                            event.location_long, true, event.description, getContext());
                    if (!openedMaps) {
                        DialogUtils.showDialog(getContext(), R.string.dialog_warning, R.string.google_maps_not_installed);
                    }
                });
            } else {
                rootView.findViewById(R.id.google_map).setVisibility(View.GONE);
                rootView.findViewById(R.id.calendar_detail_open_in_map).setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.calendar_detail_add).setOnClickListener(v -> {
                // getWriteCalendarPermission returns true only when the permission is already
                // granted; otherwise it starts a request, and the insert then happens in
                // onRequestPermissionsResult.
                if (getWriteCalendarPermission()) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_CALENDAR);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        addCalendarEventToUserCalendar(event);
                    }
                }
            });
            // The web-link row appears only for a non-empty link and is hidden otherwise.
            if (!TextUtils.isEmpty(event.web_link)) {
                rootView.findViewById(R.id.calendar_detail_open_in_web).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.calendar_detail_open_in_web).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(event.web_link)) {
                            openUrl(event.web_link);
                        }
                    }
                });
            } else {
                rootView.findViewById(R.id.calendar_detail_open_in_web).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both branches call the activity's updateUI and send the same view-tracking event when
        // the event has an id; only the reload branch also asks the model to reload, and the
        // result comes back through the latest-event observer.
        if (mReload) {
            ((MainActivity) getActivity()).updateUI(27);

            if (calendarEvent != null && calendarEvent.id != null) {
                // School and user ids are read from config on every resume, so each resume tracks
                // one view.
                Integer school_id = getConfigValI("school_id");
                Integer user_id = getConfigValI("user_id");
                sendEvent(Event.createViewCalendar(calendarEvent.id, school_id, user_id));
            }

            if (calendarEvent != null && calendarEvent.id != null) {
                mCalendarModel.reloadCalendar(calendarEvent);
            }
        } else {
            ((MainActivity) getActivity()).updateUI(27);

            if (calendarEvent != null && calendarEvent.id != null) {
                Integer school_id = getConfigValI("school_id");
                Integer user_id = getConfigValI("user_id");
                sendEvent(Event.createViewCalendar(calendarEvent.id, school_id, user_id));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the shared latest event when the page leaves the screen, so a value loaded for
        // this page is not delivered again to observers when they become active.
        mCalendarModel.clearLatestEvent();
    }

    public void openUrl(String page_url) {
        if (!TextUtils.isEmpty(page_url)) {
            String url = page_url.toLowerCase().startsWith("http") ? page_url : "https://" + page_url;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    public void sendEvent(final Event ev) {
        // Tracking goes through the activity-scoped MainViewModel.
        mMainModel.trackEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_CALENDAR:
                // An empty result array means the request was cancelled; the insert uses the field
                // event from creation, not an event published later by the model.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_CALENDAR);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        addCalendarEventToUserCalendar(calendarEvent);
                    }
                }
                break;
        }
    }

    /**
     * The map is the child fragment with id google_map in this layout, and it is centred on the
     * event's coordinates.
     */
    private void setupMap(CalendarEvent calendarEvent) {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.google_map);

        // The callback runs once the map is ready, after this method has returned, so its errors
        // are caught and logged inside it.
        mapFragment.getMapAsync(googleMap -> {
            try {
                if (calendarEvent != null) {
                    LatLng eventLatLng = new LatLng(
                            calendarEvent.location_lat, calendarEvent.location_long);
                    // Add a marker at the event location and move the camera
                    if (!TextUtils.isEmpty(calendarEvent.description)) {
                        // A marker is added only when the event has a non-empty description to use
                        // as its title.
                        googleMap.addMarker(new MarkerOptions().position(eventLatLng)
                                .title(calendarEvent.description));
                    }
                    // Zoom level 14 on the event position.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(eventLatLng, 14f));

                    googleMap.setOnMapLoadedCallback(() -> Log.d(TAG, "Map loaded"));
                }
            } catch (Exception ex) {
                Logger.logError("setupMap", ex);
            }
        });
    }


    /**
     * Get write calendar permission
     */
    private boolean getWriteCalendarPermission() {
        boolean hasPermission;
        // Returns true only when the permission is already granted. Otherwise it starts a request,
        // either directly or from the OK button of an explanation dialog, and returns false so the
        // caller does not insert now; the answer arrives in onRequestPermissionsResult under
        // request code 1001.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        } else {
            // True when the user has turned the request down before, so an explanation is shown
            // before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_CALENDAR)) {
                // Show an explain to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                DialogUtils.createDialog(getContext(),
                        getString(R.string.permission_request_title),
                        translation.getCalendarPermissionRejectedMessage(),
                        translation.getOk(), (dialogInterface, i) ->
                                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                                        PERMISSIONS_REQUEST_WRITE_CALENDAR), null, null)
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                        PERMISSIONS_REQUEST_WRITE_CALENDAR);
            }
            hasPermission = false;
        }
        return hasPermission;
    }

    private void addCalendarEventToUserCalendar(CalendarEvent event) {
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CALENDAR);
        // Returns silently without the permission, so callers may call this without their own
        // check.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Start falls back to the event date, and end falls back to the event date plus one hour;
        // for example, an event date of 09:00 with no end gives an end of 10:00.
        Date startDate = event.getStartDate() != null ? event.getStartDate() : event.getEventDate();
        Date endDate;
        if (event.getEndDate() != null) {
            endDate = event.getEndDate();
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(event.getEventDate());
            cal.add(Calendar.HOUR_OF_DAY, 1);
            endDate = cal.getTime();
        }

        try {
            ContentResolver cr = getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            // Always writes into the calendar with id 1, the same id the existence query matches.
            values.put(CalendarContract.Events.CALENDAR_ID, 1);
            values.put(CalendarContract.Events.DTSTART, startDate.getTime());
            values.put(CalendarContract.Events.DTEND, endDate.getTime());
            // All-day events are flagged 1, others 0; the start and end time zones are both the
            // device default.
            values.put(CalendarContract.Events.ALL_DAY, event.isAllDay ? 1 : 0);
            values.put(CalendarContract.Events.TITLE, event.description);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.EVENT_END_TIMEZONE, TimeZone.getDefault().getID());

            // The inserted row's Uri is not checked, so the success dialog follows any insert that
            // does not throw; an exception only goes to the log, with no dialog.
            cr.insert(CalendarContract.Events.CONTENT_URI, values);

            DialogUtils.showDialog(getContext(), translation.getSuccess(),
                    translation.getCalendarSuccessMessage(), translation.getOk(), null);
        } catch (Exception ex) {
            Log.e(TAG, "Unexpected error when adding calendar event", ex);
        }
    }

    /**
     * True when a non-deleted event in calendar 1 has exactly this title and these start and end
     * times in milliseconds; a null cursor gives false.
     */
    private boolean checkCalendarEventExists(Date startDate, Date endDate, String title) throws SecurityException {
        ContentResolver cr = getActivity().getContentResolver();
        String selection = CalendarContract.Events.CALENDAR_ID + " = ? AND "
                + CalendarContract.Events.TITLE + " = ? AND "
                + CalendarContract.Events.DTSTART + " = ? AND "
                + CalendarContract.Events.DTEND + " = ?"
                + " AND (" + CalendarContract.Events.DELETED + " != 1" + ")";

        // Arguments follow the order of the placeholders: calendar id, title, start, end.
        String[] selectionArgs = {"1", title, String.valueOf(startDate.getTime()), String.valueOf(endDate.getTime())};

        Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, CALENDAR_EVENT_PROJECTION, selection, selectionArgs, null);

        if (cursor != null) {
            try {
                // Any first row counts as a match, and the finally block closes the cursor on
                // every path.
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }

        return false;
    }
}
