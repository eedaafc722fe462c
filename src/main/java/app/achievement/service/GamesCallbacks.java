/*
 * Callback interface, an IInterface so it can cross a binder, through which snapshot conflicts,
 * opens and commits, achievement and player loads, sign-out and bare status codes are reported.
 */
package app.achievement.service;

import android.os.IInterface;

import com.google.android.gms.common.data.DataHolder;

import app.drive.DriveContentsParcel;

public interface GamesCallbacks extends IInterface
{
    void onSnapshotConflict(DataHolder metadata, String conflictId, 
            DriveContentsParcel contents, DriveContentsParcel conflictContents, DriveContentsParcel resolutionContents);

    void onSnapshotOpened(DataHolder metadata, DriveContentsParcel contents);

    void onSnapshotCommitted(DataHolder metadata);

    void onAchievementsLoaded(DataHolder achievements);

    void onPlayerLoaded(DataHolder player);

    void onSignedOut();

    void onStatusCode(int status);
}
