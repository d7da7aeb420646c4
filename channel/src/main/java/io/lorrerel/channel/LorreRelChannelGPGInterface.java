/*
 * Adds achievement and leaderboard operations to the login provider operations of
 * LorreRelChannelInterface. Every method takes the Activity, and only doLoadAchievements reports
 * back, through a listener.
 */
package io.lorrerel.channel;

import android.app.Activity;

public interface LorreRelChannelGPGInterface extends LorreRelChannelInterface {
    public void doLoadAchievements(Activity _activity, LorreRelChannelListener listener);
    public void doAchievement(Activity _activity);
    public void doAchievementUnlock(Activity _activity, final String achievementId);
    public void doAchievementIncrement(Activity _activity, final String achievementId, int incVal);
    public void doLeaderboard(Activity _activity);
    public void doLeaderboardSubmitScore(Activity _activity, final String leaderboardId, final int score);
}
