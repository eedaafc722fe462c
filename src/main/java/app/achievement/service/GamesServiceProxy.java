/*
 * Concrete GamesService that passes its binder, descriptor and integer straight to the superclass.
 */
package app.achievement.service;

import android.os.IBinder;

import ipc.GamesService;

public final class GamesServiceProxy extends GamesService
{
    public GamesServiceProxy(IBinder binder, String descriptor, int i)
    {
        super(binder, descriptor, i);
    }
}
