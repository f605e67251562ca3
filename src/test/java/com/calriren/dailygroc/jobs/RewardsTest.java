/*
 * Opens "My Rewards" from the drawer and waits for a balance of 50 points. Redeeming the 40-point
 * gift pack leaves 10 points, puts rv1 once in the server cart and shows "1 item" on the cart
 * badge. The 20-point butter is then refused with the insufficient-points toast, and the balance
 * and cart stay as they were.
 */
package com.calriren.dailygroc.jobs;

import android.view.View;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.fragments.RewardsFragment;
import com.calriren.dailygroc.utils.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reward points and reward products, redeemed into the cart from the drawer's "My Rewards". */
public class RewardsTest extends AppTestBase {

    @Test
    public void redeemAProductThenTooFewPointsShowsTheMessage() throws Exception {
        MainActivity main = signedInHome();
        String key = App.getCurrentUser().getApiKey();
        drawer(main, R.id.smiMyRewards);
        View rewards = shown(main, RewardsFragment.class).getView();
        // The same TextView is read again after each redeem, so the balance must be updated in
        // place.
        TextView points = rewards.findViewById(R.id.tvTotalRewardsEarned);
        await("the points", () -> "50 points".equals(points.getText().toString()));
        assertTrue(texts(listRow(rewards, R.id.rvRewardProducts, "Tata Tea Premium")).contains("80 points"));
        View butter = listRow(rewards, R.id.rvRewardProducts, "Amul Butter");
        assertTrue(texts(butter).contains("20 points"));

        View gift = listRow(rewards, R.id.rvRewardProducts, "Cadbury Celebrations Gift Pack");
        assertTrue(texts(gift).contains("40 points"));
        assertTrue(gift.findViewById(R.id.ibAddToCart).isShown());
        gift.findViewById(R.id.ibAddToCart).performClick();
        settle();
        // 50 − 40 = 10.
        assertEquals("10 points", points.getText().toString());
        assertEquals(Collections.singletonMap("rv1", 1), server.cart(key));
        assertEquals("1 item", ((TextView) main.findViewById(R.id.ctvNoOfItems)).getText().toString());

        // 20 points are needed and only 10 remain, so this redeem is refused.
        listRow(rewards, R.id.rvRewardProducts, "Amul Butter").findViewById(R.id.ibAddToCart).performClick();
        settle();
        assertEquals(main.getString(R.string.Insufficient_reward_points), ShadowToast.getTextOfLatestToast());
        assertEquals("10 points", points.getText().toString());
        assertEquals(Collections.singletonMap("rv1", 1), server.cart(key));
    }
}
