package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding's ViewBinding (not served by the registry): the type the
 * project's binding classes implement.
 */
public interface ViewBinding {
    View getRoot();
}
