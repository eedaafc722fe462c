package app.achievement.service;

import android.os.IInterface;

import com.google.android.gms.common.data.DataHolder;

import app.drive.DriveContentsParcel;

/**
 * Binder callback interface; each method receives the result of one remote request, with the data
 * carried in a DataHolder.
 */
public interface AchievementCallbacks extends IInterface
{
    void loadAchievementData(DataHolder dataholder, String s, 
            DriveContentsParcel drivecontentsparcel, DriveContentsParcel drivecontentsparcel1, DriveContentsParcel drivecontentsparcel2);

    void loadAchievements(DataHolder dataholder, DriveContentsParcel drivecontentsparcel);

    void onAchievementLoaded(DataHolder dataholder);

    void onAchievementsLoaded(DataHolder dataholder);

    void onDataChanged(DataHolder dataholder);

    /**
     * Called when the session is signed out, not as a data result.
     */
    void onSignedOut();

    void onStatusCode(int i);
}
