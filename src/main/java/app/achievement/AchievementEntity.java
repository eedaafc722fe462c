/*
 * Immutable achievement value built either from explicit values or from one DataHolderRow, and
 * written to an Android Parcel field by field. Its static helpers for hash code, equality and
 * string form take the Achievement interface, so any implementation can share them, and the
 * instance methods just delegate to them. Step counts matter only when type is 1. The row
 * constructor fills them only then, the step getters check the type, and every helper skips them
 * for other types.
 */
package app.achievement;

import app.achievement.service.AbstractEntity;
import common.Preconditions;
import app.data.EntityCreator;
import app.data.Player;
import app.parcel.ParcelWriter;
import app.util.ToStringHelper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.PlayerEntity;

import java.util.Arrays;

public final class AchievementEntity extends AbstractEntity
        implements Achievement
{
    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AchievementEntity> CREATOR = new EntityCreator(6);
    /**
     * External id, which the row constructor requires to be non-null.
     */
    public final String achievementId;
    public final int type;
    public final String name;
    public final String description;
    /**
     * Each icon is kept in two forms side by side: a Uri and a URL string.
     */
    public final Uri unlockedIconUri;
    public final String unlockedIconUrl;
    public final Uri revealedIconUri;
    public final String revealedIconUrl;
    public final int totalSteps;
    public final String formattedTotalSteps;
    /**
     * Null when the row carries no player.
     */
    public final PlayerEntity player;
    public final int state;
    public final int currentSteps;
    public final String formattedCurrentSteps;
    public final long lastUpdatedTimestamp;
    public final long xpValue;
    public final float rarityPercent;
    public final String gameId;

    /**
     * Stores every value as given, with no null or type checks, so a caller can set step fields
     * even when type is not 1.
     */
    public AchievementEntity(String achievementId, int type, String name, String description, Uri unlockedIconUri,
                             String unlockedIconUrl, Uri revealedIconUri, String revealedIconUrl, int totalSteps,
                             String formattedTotalSteps, PlayerEntity player, int state, int currentSteps,
                             String formattedCurrentSteps, long lastUpdatedTimestamp, long xpValue, float rarityPercent,
                             String gameId)
    {
        this.achievementId = achievementId;
        this.type = type;
        this.name = name;
        this.description = description;
        this.unlockedIconUri = unlockedIconUri;
        this.unlockedIconUrl = unlockedIconUrl;
        this.revealedIconUri = revealedIconUri;
        this.revealedIconUrl = revealedIconUrl;
        this.totalSteps = totalSteps;
        this.formattedTotalSteps = formattedTotalSteps;
        this.player = player;
        this.state = state;
        this.currentSteps = currentSteps;
        this.formattedCurrentSteps = formattedCurrentSteps;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.xpValue = xpValue;
        this.rarityPercent = rarityPercent;
        this.gameId = gameId;
    }

    /**
     * Reads one row by column name. The row's player, if any, is wrapped in a new PlayerEntity
     * rather than kept as the row object.
     */
    public AchievementEntity(DataHolderRow row)
    {
        achievementId = row.getString("external_achievement_id");
        type = row.getInteger("type");
        name = row.getString("name");
        description = row.getString("description");
        unlockedIconUri = row.getUri("unlocked_icon_image_uri");
        unlockedIconUrl = row.getString("unlocked_icon_image_url");
        revealedIconUri = row.getUri("revealed_icon_image_uri");
        revealedIconUrl = row.getString("revealed_icon_image_url");
        Player player = row.getPlayer();
        if (player != null)
        {
            this.player = new PlayerEntity(player);
        } else
        {
            this.player = null;
        }
        state = row.getInteger("state");
        lastUpdatedTimestamp = row.getLong("last_updated_timestamp");
        xpValue = row.getXpValue();
        rarityPercent = row.getRarityPercent();
        gameId = row.getString("external_game_id");
        // Step counts only exist for type 1
        if (row.getInteger("type") == 1)
        {
            totalSteps = row.getTotalSteps();
            boolean hasSteps;
            if (row.getInteger("type") == 1)
            {
                hasSteps = true;
            } else
            {
                hasSteps = false;
            }
            Preconditions.checkState(hasSteps);
            formattedTotalSteps = row.getString("formatted_total_steps");
            currentSteps = row.getCurrentSteps();
            if (row.getInteger("type") == 1)
            {
                hasSteps = true;
            } else
            {
                hasSteps = false;
            }
            Preconditions.checkState(hasSteps);
            formattedCurrentSteps = row.getString("formatted_current_steps");
        } else
        {
            // For any other type, counts are zero and formatted strings are null.
            formattedCurrentSteps = null;
            currentSteps = 0;
            formattedTotalSteps = null;
            totalSteps = 0;
        }
        // Id and description are both required. The check runs only after every column has been
        // read, so a row missing either still does all its reads before IllegalArgumentException.
        if (achievementId == null)
        {
            throw new IllegalArgumentException("null reference");
        }
        if (description == null)
        {
            throw new IllegalArgumentException("null reference");
        } else
        {
            return;
        }
    }

    /**
     * Hashes eleven values in a fixed order with Arrays.hashCode. For types other than 1, both
     * step counts are taken as 0 without calling the getters, which would fail their type check.
     * So two type 0 achievements that differ only in stored steps hash alike, matching
     * achievementsEqual. Rarity, icons and formatted strings are left out, and hashing a subset of
     * the compared fields keeps equal objects hashing equal.
     */
    public static int computeHashCode(Achievement achievement)
    {
        int currentSteps;
        int totalSteps;
        if (achievement.getType() == 1)
        {
            currentSteps = achievement.getCurrentSteps();
            totalSteps = achievement.getTotalSteps();
        } else
        {
            totalSteps = 0;
            currentSteps = totalSteps;
        }
        Object fields[] = new Object[11];
        fields[0] = achievement.getAchievementId();
        fields[1] = achievement.getGameId();
        fields[2] = achievement.getName();
        fields[3] = Integer.valueOf(achievement.getType());
        fields[4] = achievement.getDescription();
        fields[5] = Long.valueOf(achievement.getXpValue());
        fields[6] = Integer.valueOf(achievement.getState());
        fields[7] = Long.valueOf(achievement.getLastUpdatedTimestamp());
        fields[8] = achievement.getPlayer();
        fields[9] = Integer.valueOf(currentSteps);
        fields[10] = Integer.valueOf(totalSteps);
        return Arrays.hashCode(fields);
    }

    public static boolean achievementsEqual(Achievement achievement, Object obj)
    {
        // A null argument fails instanceof, so it gives false.
        if (!(obj instanceof Achievement))
        {
            return false;
        }
        if (achievement == obj)
        {
            return true;
        } else
        {
            Achievement other = (Achievement)obj;
            // Any Achievement implementation can compare equal, not just this class. Types are
            // compared first, and the step counts only when type is 1, so the step getters are
            // never reached for other types. Ids, names, descriptions and players go through
            // Preconditions.equal. XP, state, timestamp and rarity are compared by value with ==.
            return other.getType() == achievement.getType() && (achievement.getType() != 1 || other.getCurrentSteps() == achievement.getCurrentSteps() && other.getTotalSteps() == achievement.getTotalSteps()) && other.getXpValue() == achievement.getXpValue() && other.getState() == achievement.getState() && other.getLastUpdatedTimestamp() == achievement.getLastUpdatedTimestamp() && Preconditions.equal(other.getAchievementId(), achievement.getAchievementId()) && Preconditions.equal(other.getGameId(), achievement.getGameId()) && Preconditions.equal(other.getName(), achievement.getName()) && Preconditions.equal(other.getDescription(), achievement.getDescription()) && Preconditions.equal(other.getPlayer(), achievement.getPlayer()) && other.getRarityPercent() == achievement.getRarityPercent();
        }
    }

    /**
     * Lists id, game id, type, name, description, player, state and rarity, then the step counts
     * only for type 1. XP, timestamp and icons are not shown.
     */
    public static String buildToString(Achievement achievement)
    {
        ToStringHelper tostringhelper = new ToStringHelper(achievement);
        tostringhelper.add(achievement.getAchievementId(), "Id");
        tostringhelper.add(achievement.getGameId(), "Game Id");
        tostringhelper.add(Integer.valueOf(achievement.getType()), "Type");
        tostringhelper.add(achievement.getName(), "Name");
        tostringhelper.add(achievement.getDescription(), "Description");
        tostringhelper.add(achievement.getPlayer(), "Player");
        tostringhelper.add(Integer.valueOf(achievement.getState()), "State");
        tostringhelper.add(Float.valueOf(achievement.getRarityPercent()), "Rarity Percent");
        if (achievement.getType() == 1)
        {
            tostringhelper.add(Integer.valueOf(achievement.getCurrentSteps()), "CurrentSteps");
            tostringhelper.add(Integer.valueOf(achievement.getTotalSteps()), "TotalSteps");
        }
        return tostringhelper.toString();
    }

    @Override
    public final long getLastUpdatedTimestamp()
    {
        return lastUpdatedTimestamp;
    }

    @Override
    public final int getTotalSteps()
    {
        // Valid only for type 1, since checkState rejects the call otherwise, so callers must test
        // getType first.
        boolean hasSteps;
        if (type == 1)
        {
            hasSteps = true;
        } else
        {
            hasSteps = false;
        }
        Preconditions.checkState(hasSteps);
        return totalSteps;
    }

    @Override
    public final long getXpValue()
    {
        return xpValue;
    }

    @Override
    public final String getGameId()
    {
        return gameId;
    }

    @Override
    public final float getRarityPercent()
    {
        return rarityPercent;
    }

    @Override
    public final Player getPlayer()
    {
        return player;
    }

    @Override
    public final String getDescription()
    {
        return description;
    }

    /**
     * Delegates to achievementsEqual, whose compared fields cover everything computeHashCode
     * hashes.
     */
    @Override
    public final boolean equals(Object obj)
    {
        return achievementsEqual(this, obj);
    }

    @Override
    public final String getName()
    {
        return name;
    }

    @Override
    public final int getState()
    {
        return state;
    }

    @Override
    public final int hashCode()
    {
        return computeHashCode(this);
    }

    @Override
    public final String getAchievementId()
    {
        return achievementId;
    }

    @Override
    public final int getCurrentSteps()
    {
        // Same type 1 guard as getTotalSteps.
        boolean hasSteps;
        if (type == 1)
        {
            hasSteps = true;
        } else
        {
            hasSteps = false;
        }
        Preconditions.checkState(hasSteps);
        return currentSteps;
    }

    @Override
    public final String toString()
    {
        return buildToString(this);
    }

    @Override
    public final int getType()
    {
        return type;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // Fields are written with ids 1 to 18 in declaration order. endObject takes the start
        // position returned here, so the two calls must bracket every field write.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, achievementId);
        // Primitives need an explicit header with their id and byte size (4 for int and float, 8
        // for long) before the raw value. Strings and parcelables instead pass their id to a
        // helper.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(type);
        ParcelWriter.writeString(parcel, 3, name);
        ParcelWriter.writeString(parcel, 4, description);
        ParcelWriter.writeParcelable(parcel, 5, unlockedIconUri, flags);
        ParcelWriter.writeString(parcel, 6, unlockedIconUrl);
        ParcelWriter.writeParcelable(parcel, 7, revealedIconUri, flags);
        ParcelWriter.writeString(parcel, 8, revealedIconUrl);
        ParcelWriter.writeHeader(parcel, 9, 4);
        // Step fields are written whatever the type.
        parcel.writeInt(totalSteps);
        ParcelWriter.writeString(parcel, 10, formattedTotalSteps);
        ParcelWriter.writeParcelable(parcel, 11, player, flags);
        ParcelWriter.writeHeader(parcel, 12, 4);
        parcel.writeInt(state);
        ParcelWriter.writeHeader(parcel, 13, 4);
        parcel.writeInt(currentSteps);
        ParcelWriter.writeString(parcel, 14, formattedCurrentSteps);
        ParcelWriter.writeHeader(parcel, 15, 8);
        parcel.writeLong(lastUpdatedTimestamp);
        ParcelWriter.writeHeader(parcel, 16, 8);
        parcel.writeLong(xpValue);
        ParcelWriter.writeHeader(parcel, 17, 4);
        parcel.writeFloat(rarityPercent);
        ParcelWriter.writeString(parcel, 18, gameId);
        ParcelWriter.endObject(parcel, start);
    }

}
