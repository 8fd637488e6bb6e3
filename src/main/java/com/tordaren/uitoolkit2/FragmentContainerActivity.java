package com.tordaren.uitoolkit2;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * Hosts fragments in one container view. initFragmentContainer must run before any navigation
 * call, because each call uses the fragment manager it stores.
 */
public class FragmentContainerActivity extends FragmentActivityExt   {
    private static final String BUNDLE_CURRENT_FRAGMENT = "curr_fragment";
    private static final String BUNDLE_ROOT_FRAGMENT_ID = "root_fragment";
    private static final String BUNDLE_DEFAULT_CONTAINER = "default_container";
    public String mRootFragmentId;
    public int mCurrentFragment;
    public FragmentDefinition mDefinitions;

    private static final String TAG = FragmentContainerActivity.class.getSimpleName();
    protected FragmentManager mFragmentManager;
    private int mDefaultContainer;


    /**
     * Saves the current fragment id and root tag so initFragmentContainer can read them back after
     * the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(BUNDLE_CURRENT_FRAGMENT, mCurrentFragment);
        savedInstanceState.putString(BUNDLE_ROOT_FRAGMENT_ID, mRootFragmentId);
    }

    /**
     * A non-null savedInstanceState restores the saved fields. If the current-fragment key is
     * absent, getInt gives 0, not -1.
     */
    public void initFragmentContainer(FragmentManager fm, int defaultContainer, Bundle savedInstanceState,FragmentDefinition definitions) {
        if (savedInstanceState != null) {
            mCurrentFragment = savedInstanceState.getInt(BUNDLE_CURRENT_FRAGMENT);
            mRootFragmentId  = savedInstanceState.getString(BUNDLE_ROOT_FRAGMENT_ID);
        } else {
            // -1: no fragment selected yet
            mCurrentFragment = -1;
            mRootFragmentId =null;
        }
        mFragmentManager = fm;
        mDefaultContainer = defaultContainer;
        mDefinitions = definitions;
    }

    /**
     * Writes only fields that hold a value. A null or empty root id and the -1 "none selected" id
     * are skipped, so any keys already in the bundle stay as they are.
     */
    public void saveState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(mRootFragmentId)) {
                savedInstanceState.putString(BUNDLE_ROOT_FRAGMENT_ID, mRootFragmentId);
            }

            if(mCurrentFragment != -1){
                savedInstanceState.putInt(BUNDLE_CURRENT_FRAGMENT, mCurrentFragment);
            }
        }
    }

    /**
     * Show all fragment on the Back Buffer.
     */
    public void showBackBuffer() {
        List<Fragment> fragments = mFragmentManager.getFragments();
        // getFragments can be empty before anything is added. In that case nothing is logged, not
        // even the header.
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        Logger.logInfo("====== Fragments ======");
        for (Fragment frag : fragments) {
            if (frag != null) {
                Logger.logInfo("Fragment: " + frag.getClass().toString());
            } else {
                Logger.logInfo("Fragment: ???");
            }
        }
        Logger.logInfo("");
    }

    /**
     * Set the {@param startFragment} Fragment as the the first Fragment on the
     * Container and clears the history.
     *
     * @param startFragment start Fragment instance.
     */
    public void setRootFragment(final Fragment startFragment) {
        try{
            // Pops the whole back stack first so the new root has no history under it. Any
            // exception is only logged, so callers never see a failure here.
            if(getSize() > 0){
                clearHistory();
            }
            replaceFragment(startFragment);

        }catch (Exception ex){
            Logger.logError("setRootFragment",ex);
        }

    }

    /**
     * Go to the Fragment {@param fragment} in the Container Container.
     *
     * @param fragment the Fragment to go.
     */
    public void goTo(final FragmentExt fragment, boolean addAnimation) {
        // Adds the fragment on top of the current one instead of replacing it, so the one below
        // stays in the container. The back stack name and the tag are both getName(fragment),
        // which getActiveFragment later matches.
        if (addAnimation) {
            mFragmentManager
                    .beginTransaction()
                    .addToBackStack(getName(fragment))
                    .setCustomAnimations(uk.co.syrodex.myschoolapp.app.R.anim.slide_right,
                            uk.co.syrodex.myschoolapp.app.R.anim.slide_right_2nd,
                            uk.co.syrodex.myschoolapp.app.R.anim.slide_left,
                            uk.co.syrodex.myschoolapp.app.R.anim.slide_left_2nd)
                    .add(mDefaultContainer,fragment,getName(fragment))
                    .commit();
        } else {
            mFragmentManager
                    .beginTransaction()
                    .addToBackStack(getName(fragment))
                    .setCustomAnimations(uk.co.syrodex.myschoolapp.app.R.anim.elv_popup_show,
                            uk.co.syrodex.myschoolapp.app.R.anim.elv_popup_hide)
                    .add(mDefaultContainer,fragment,getName(fragment))
                    .commit();
        }

        /*Rise a current event of the Fragment is being shown*/
        mFragmentManager.executePendingTransactions();
    }

    /**
     * Replaces the container's fragment. commitAllowingStateLoss lets this run after state is
     * saved without throwing, but then the transaction is not kept across a restore.
     */
    public void goTo(FragmentExt fragment, boolean addAnimation,ShareElements sharedElements) {
        fragment.setSharedElementEnterTransition(new DetailsTransition());
        fragment.setSharedElementReturnTransition(new DetailsTransition());
        if (addAnimation) {
            FragmentTransaction transaction = mFragmentManager
                    .beginTransaction()
                    .addToBackStack(getName(fragment))
                    .replace(mDefaultContainer,fragment,getName(fragment));

            // A null sharedElements means the transaction has no shared-element views.
            if(sharedElements!=null ) {
                for (ShareElement e : sharedElements.mList) {
                    transaction.addSharedElement(e.mView, e.mName);
                }
            }

            transaction.commitAllowingStateLoss();

        } else {
            FragmentTransaction transaction = mFragmentManager
                    .beginTransaction()
                    .addToBackStack(getName(fragment))
                    .replace(mDefaultContainer,fragment,getName(fragment));


            if(sharedElements!=null ) {
                for (ShareElement e : sharedElements.mList) {
                    transaction.addSharedElement(e.mView, e.mName);
                }
            }

            transaction.commitAllowingStateLoss();

        }
        /*Rise a current event of the Fragment is being shown*/
        mFragmentManager.executePendingTransactions();
    }

    /**
     * Go to the Overlay Fragment {@param fragment}, added on top of the
     * default container.
     *
     * @param fragment the Fragment to go.
     */
    public void goToOverlay(final Fragment fragment) {
        // Only the enter and pop-exit animations are set; 0 means no animation for exit and
        // pop-enter.
        mFragmentManager.beginTransaction()
                .addToBackStack(getName(fragment))
                .setCustomAnimations(uk.co.syrodex.myschoolapp.app.R.anim.slide_right, 0, 0,
                        uk.co.syrodex.myschoolapp.app.R.anim.slide_left_2nd)
                .add(mDefaultContainer,fragment,getName(fragment))
                .commit();

        mFragmentManager.executePendingTransactions();
    }

    /**
     * Return the current active Fragment showing on the screen.
     *
     * @return The current Active Fragment.
     */
    public Fragment getActiveFragment() {
        // The top back stack entry name is the tag getName gave the fragment. The root from
        // replaceFragment has no entry, so this returns null while only the root is shown. Two
        // fragments of the same class share one tag.
        if (mFragmentManager.getBackStackEntryCount() == 0) {
            return null;
        }
        String tag = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName();
        return mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * Return the Root Fragment visible.
     *
     * @return The Root Fragment name.
     */
    public String getRootFragmentId() {
        return mRootFragmentId;
    }

    /**
     * Replace the current Container Fragment by the new Fragment
     * {@param fragment}.
     *
     * @param fragment Fragment to replace.
     */
    private void replaceFragment(final Fragment fragment) {
        // Not added to the back stack, so back navigation cannot pop the root. mRootFragmentId is
        // set only after the transaction has run.
        mFragmentManager
                .beginTransaction()
                .replace(mDefaultContainer,fragment,getName(fragment))
                .commit();
        mFragmentManager.executePendingTransactions();
        mRootFragmentId = getName(fragment);
    }

    /**
     * Return the Fragment Backstack entity name.
     *
     * @param fragment Fragment where the BackStack Name is required.
     * @return the Fragment name.
     */
    protected String getName(final Fragment fragment) {
        // Used as both the tag and the back stack name. A subclass can override this to tell apart
        // instances of the same class.
        return fragment.getClass().getSimpleName();
    }

    /**
     * Return the name of the previous Fragment on the BackStack.
     *
     * @return The previous Fragment name, an empty string if only one entry
     * is on the BackStack, or null if the BackStack is empty.
     */
    public String goOneBack() {
        // Only reads the back stack and never pops it. Returns null when empty, "" with one entry,
        // otherwise the name of the entry below the top.
        String preFragment = null;
        int backCount = mFragmentManager.getBackStackEntryCount();
        if (backCount == 1) { // 1 : Is the last Fragment visible
            preFragment = "";
        } else if (backCount > 1) {
            preFragment = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 2).getName();
            Log.d(TAG, "Fragment name on the top of back stack: " + preFragment);
        }
        return preFragment; 
    }

    /**
     * Get the Fragment Backstack size of Entries
     *
     * @return The number of Fragments on the Backstack.
     */
    public int getSize() {
        return mFragmentManager.getBackStackEntryCount();
    }

    /**
     * Check if the Fragment back stack is Empty.
     *
     * @return True if the Fragment Backstack has no Fragments else return
     * false.
     */
    public boolean isEmpty() {
        return getSize() == 0;
    }


    /**
     * Queues one back stack pop per BackStack entry plus two, so every entry is popped and the
     * root Fragment shows.
     */
    public void goToTheRootFragmentBack() {
        for (int n = 0; n <= (mFragmentManager.getBackStackEntryCount() + 1); ++n) {
            mFragmentManager.popBackStack();
        }
    }



    /**
     * Clears the Fragment stack.
     */
    public void clearHistory() {
        while (mFragmentManager.popBackStackImmediate()) ;
    }




    /**
     * Returns null when no definitions were given to initFragmentContainer.
     */
    public  Fragment getFragmentInstance(int fragmentId, Bundle bundle){
        if (mDefinitions!=null){
            return  mDefinitions.getFragmentInstance(fragmentId,bundle);
        }else{
            return null;
        }
    }

    /**
     * Does nothing if no definitions are set. Otherwise the definitions must return a non-null
     * fragment for every id passed here.
     */
    public void showFragment(int fragmentId,boolean animation,Bundle argument, boolean asRoot){

        if (mDefinitions==null){
            return;
        }
        FragmentExt fragmentToShow= mDefinitions.getFragmentInstance(fragmentId,argument);
        fragmentToShow.setFragmentId(fragmentId);
        // Recorded before navigating, so it holds the new id even if goTo throws and the error is
        // only logged.
        mCurrentFragment = fragmentId;
        if(asRoot){
            setRootFragment(fragmentToShow);
        }else{
            try {
                goTo(fragmentToShow,animation,null);
            }catch (Exception ex){
                Logger.logError("showFragment",ex);
            }
        }

    }

    /**
     * Unlike the overload above, exceptions from goTo reach the caller.
     */
    public void showFragment(int fragmentId, boolean animation, Bundle argument, boolean asRoot, ShareElements shareElements) {
        if (mDefinitions == null) {
            return;
        }
        FragmentExt fragmentToShow= mDefinitions.getFragmentInstance(fragmentId,argument);
        fragmentToShow.setFragmentId(fragmentId);
        mCurrentFragment = fragmentId;
        if(asRoot){
            setRootFragment(fragmentToShow);
        }else{
            goTo(fragmentToShow,animation,shareElements);
        }
    }
}
