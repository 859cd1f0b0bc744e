/*
 * STAND-IN for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, which no registry
 * here serves): the one method the app's hand-written view bindings implement.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
