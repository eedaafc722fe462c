/*
 * Read-only view of one achievement, covering its id, text, owning player, state, step progress,
 * XP value and rarity, and it can be written to a Parcel.
 */
package app.achievement;

import model.ExtendedParcelable;
import app.data.Player;

import android.os.Parcelable;

public interface Achievement extends ExtendedParcelable, Parcelable
{
    long getLastUpdatedTimestamp();

    int getTotalSteps();

    long getXpValue();

    String getGameId();

    float getRarityPercent();

    Player getPlayer();

    String getDescription();

    String getName();

    int getState();

    String getAchievementId();

    int getCurrentSteps();

    int getType();
}
