// Stand-in for q.rorbin.badgeview (BadgeView): a number badge bound onto another view.
package q.rorbin.badgeview;

import android.view.View;

/**
 * The library's Badge has many more methods, such as hide.
 */
public interface Badge {
    Badge setBadgeNumber(int number);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeGravity(int gravity);

    Badge setBadgeBackgroundColor(int color);

    Badge bindTarget(View targetView);
}
