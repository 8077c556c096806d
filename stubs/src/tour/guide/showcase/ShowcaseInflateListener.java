// Stand-in for the showcase tour library's inflate callback (the library is not served by the registry).
package tour.guide.showcase;

import android.view.View;

public interface ShowcaseInflateListener {
    void onViewInflated(View view);
}
