/*
 * One click listener for several views; kind chooses the action, and target is cast to what that
 * action needs. Kind 0 asks for Bluetooth discoverability for a RalveLorFragment's join connection
 * when the adapter is not already discoverable. Kind 1 forwards the click to a Preference, kind 4
 * finishes an ActionMode and kind 5 collapses a Toolbar's action view. Any other kind, including 2
 * and 3, restarts the falling sprites of an InstructionsFragment carousel.
 */
package app.ralvelor;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;

import app.launch.CarouselView;
import app.launch.GameObject;
import app.launch.InstructionsFragment;

import app.lobby.NetworkConnection;
import app.lobby.RalveLorFragment;

import app.math.MathUtil;

public final class ViewClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;

    public ViewClickListener(int kind, Object value) {
        this.kind = kind;
        this.target = value;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                NetworkConnection connection = ((RalveLorFragment) target).joinClient;
                // The duration is read before the lock is taken.
                int discoverableTime = connection.discoverableDuration;

                // The adapter and its scan mode are read while holding the connection's lock.
                synchronized (connection) {
                    BluetoothAdapter mBluetoothAdapter = connection.bluetoothAdapter;
                    if (mBluetoothAdapter != null) {
                        BluetoothAdapter bluetoothAdapter = connection.bluetoothAdapter;
                        boolean isDiscoverable = false;
                        if (bluetoothAdapter != null) {
                            try {
                                // Only connectable-and-discoverable counts. If the query throws,
                                // isDiscoverable stays false and the request is still sent.
                                isDiscoverable = bluetoothAdapter.getScanMode() ==
                                        BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
                            } catch (Exception ex) {
                                Log.e(null, "Error checking Bluetooth scan mode", ex);
                            }
                        }

                        if (!isDiscoverable) {
                            Intent discoverableIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                            // The system request takes the duration in seconds.
                            discoverableIntent.putExtra(
                                    BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, discoverableTime);
                            connection.activity.startActivity(discoverableIntent);
                        }
                    }
                }

                break;
            }

            case 1: {
                Preference preference = (Preference) target;
                preference.performClick();
                break;
            }

            case 4: {
                ActionMode mode = (ActionMode) target;
                mode.finish();
                break;
            }

            case 5: {
                Toolbar toolbar = (Toolbar) target;
                toolbar.collapseActionView();

                break;
            }

            default: {
                InstructionsFragment fragment = (InstructionsFragment) target;
                CarouselView carousel = fragment.carousel;
                // Under the carousel's lock, every existing sprite is marked, and then one new
                // sprite is inserted at index 0.
                synchronized (carousel) {
                    for (int i = carousel.fallingSprites.size() - 1; i >= 0; i--) {
                        ((GameObject) carousel.fallingSprites.get(i)).marked = true;
                    }

                    // For example, with left 0, right 480 and bottom 800, the sprite starts at x
                    // 240, y 800.
                    float y = Math.max(carousel.bottom, carousel.right);
                    GameObject sprite = carousel.obtainSprite();
                    sprite.x = (carousel.left + carousel.right) / 2.0f;
                    sprite.y = y;
                    sprite.angleZ = 1f;
                    sprite.marked = true;
                    // Always an index from 0 up to the palette length minus one.
                    sprite.colorIndex = carousel.random.nextInt(carousel.particleColors.length);
                    sprite.size = 7.5f;
                    // Dividing by 50 and multiplying by 5 comes to dividing by 10, so a random
                    // value of 1.0 gives vy = -0.1.
                    sprite.vy = -MathUtil.randomBetween(0.8f, 1.4f) / 50.0f * 5.0f;
                    carousel.fallingSprites.add(0, sprite);
                }

                break;
            }
        }
    }

}
