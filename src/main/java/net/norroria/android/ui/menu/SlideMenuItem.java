package net.norroria.android.ui.menu;

import android.content.Context;

import net.norroria.android.ui.BaseFragment;

/**
 * Data holder class for a menu item that is shown in the global sliding menu.
 */
public class SlideMenuItem {

    /**
     * Equality and hashing use only the id, so it must be unique within one menu.
     */
    private final int mId;
    private final int mIconRes;
    private final int mTitleRes;

    private final FragmentConstructor mFragmentConstructor;


    public SlideMenuItem(int id, int iconRes, int titleRes, FragmentConstructor fragmentConstructor) {
        mId = id;
        mIconRes = iconRes;
        mTitleRes = titleRes;
        mFragmentConstructor = fragmentConstructor;
    }

    public int getId() {
        return mId;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    /**
     * A null constructor gives a null fragment, so callers must handle null. Each call builds a
     * new fragment.
     */
    public BaseFragment getFragment(Context context) {
        return (mFragmentConstructor == null) ? null : mFragmentConstructor.getInstance(context);
    }

    public CharSequence getTitle(Context context) {
        // The title is resolved on every call, using the given context's resources.
        return context.getString(mTitleRes);
    }


    /**
     * Returns true if the given object is of the same class as this one, and
     * has the same id.
     */
    @Override
    public boolean equals(Object o) {
        // Items with the same id are equal even if their icon, title or fragment differ.
        return (o instanceof SlideMenuItem) && ((SlideMenuItem) o).mId == mId;
    }

    /**
     * Returns the hashcode from the ID of this instance.
     */
    @Override
    public int hashCode() {
        return mId;
    }


    public static interface FragmentConstructor {

        public BaseFragment getInstance(Context context);

    }

}
