/*
 * Runs one session of a grid game built from connected cells. `update` is called once per tick and
 * advances touch handling, visual effects, spawning, falling blocks, group detection and the
 * game-over check, while `save` and `load` write and restore the whole state through a
 * `DataStream`. Finger presses and lifts reach `selectCell` and `releaseCell`, which select and
 * rotate cells. Any board change sets `needsRedraw`, so the next tick calls `rebuildGroups` to
 * find paths joining endpoint cells. Qualifying groups count down and are then removed by
 * `clearGroup`, which scores them, refills through `trySpawn` and calls `updateSpeedLevel`. With a
 * `NetworkConnection`, `broadcastState` sends throttled snapshots to the peer and `setStatus`
 * settles wins and losses.
 */
package app.game;

import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Log;

import app.graphics.ColorPalette;
import app.data2.TouchState;
import app.game2.Bounds;
import app.io.DataStream;
import app.lobby.NetworkConnection;
import app.math.MathUtil;
import app.rules.BlockTypes;
import app.rules.Rng;
import app.sound.SoundPlayer;
import app.ui.StateListener;
import emoji.DebugFlags;
import vibration.VibrationHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class GameEngine implements StateListener
{

    /**
     * Writes the status as its name (1 StartWait, 2 Pause, 3 Playing, 4 GameOver, 5
     * ConnectionBroken), then the board, counters, falling blocks, player role, per-colour
     * progress, bonus, groups and achievements. `load` reads the fields after the board in this
     * same order, so a field added here must be read at the matching point there. Any other status
     * value throws a NullPointerException before anything is written.
     */
    @Override
    public final synchronized void save(DataStream stream) {
        Log.d("GE", "Start serializing...");

        String statusName;
        switch (this.status) {
            default:
                throw null;
            case 1:
                statusName = "StartWait";
                break;
            case 2:
                statusName = "Pause";
                break;
            case 3:
                statusName = "Playing";
                break;
            case 4:
                statusName = "GameOver";
                break;
            case 5:
                statusName = "ConnectionBroken";
                break;
        }
        stream.writeString(statusName);
        map.write(stream);
        stream.writeBoolean(needsRedraw);
        stream.writeInt(score);
        stream.writeInt(gameOverCountdown);
        stream.writeBoolean(isFinished);
        stream.writeInt(freeSpawns);
        stream.writeInt(spawnInterval);
        stream.writeInt(spawnCountdown);
        // Each falling block is stored as its cell followed by its fractional row (`priority`) as
        // a double, and `load` rebuilds them in that pairing.
        stream.writeInt(fallingBlocks.size());
        for(int i = 0; i < fallingBlocks.size(); i++)
        {
            FallingBlock fallingblock = (FallingBlock)fallingBlocks.get(i);
            fallingblock.block.writeTo(stream);
            try
            {
                ((DataOutputStream)stream.io).writeDouble(fallingblock.priority);
            }
            catch(Exception exception) { }
        }

        // The role is stored by name through `MathUtil` and restored with `MathUtil.fromModeName`.
        stream.writeString(MathUtil.toModeName(playerRole));
        // One cleared flag and one level byte are written per colour. `load` reads `colorCount` as
        // part of the board and sizes both arrays from it before reading these values.
        for(int j = 0; j < map.colorCount; j++)
        {
            stream.writeBoolean(rowCleared[j]);
            stream.writeByte(rowLevel[j]);
        }

        stream.writeInt(bonus);
        stream.writeInt(bonusPeriod);
        stream.writeInt(bonusTimer);
        // Groups come after the board because `load` resolves each group's cells by coordinates
        // against the already restored board.
        int groupCount = groups.size();
        stream.writeInt(groupCount);
        for(int l = 0; l < groupCount; l++)
            ((BlockGroup)groups.get(l)).writeTo(stream);

        achievements.writeTo(stream);
        Log.d("GE", "Serializing done");
    }

    /**
     * Restores what `save` wrote, reading the board fields directly from the underlying
     * DataInputStream. It ends by pausing and restarting, so a game saved while Playing comes back
     * paused.
     */
    @Override
    public final void load(DataStream stream)
        throws IOException
    {
        Log.d("GE", "Start deserializing...");
        // Status names map back to the same codes `save` uses. An unknown name throws
        // IllegalArgumentException and a missing one throws NullPointerException.
        String statusName = stream.readString();
        if(statusName == null)
            throw new NullPointerException("Name is null");
        int parsedStatus;
        if(statusName.equals("StartWait"))
            parsedStatus = 1;
        else
        if(statusName.equals("Pause"))
            parsedStatus = 2;
        else
        if(statusName.equals("Playing"))
            parsedStatus = 3;
        else
        if(statusName.equals("GameOver"))
            parsedStatus = 4;
        else
        {
            if(!statusName.equals("ConnectionBroken"))
                throw new IllegalArgumentException("No enum constant com.example.games.pipix.game.GameEngine.GameStatus.".concat(statusName));
            parsedStatus = 5;
        }
        status = parsedStatus;
        // The board is rebuilt from scratch: width and height, then one presence flag per cell,
        // column by column with rows inner, and each present cell reads its own data. Cells live
        // at index col + row * width, so on a 7-wide board cell (2, 3) sits at 2 + 3 * 7 = 23.
        map.width = ((DataInputStream)stream.io).readInt();
        map.height = ((DataInputStream)stream.io).readInt();
        map.blocks = new Cell[map.width * map.height];
        for(int col = 0; col < map.width; col++)
        {
            for(int row = 0; row < map.height; row++)
                if(!((DataInputStream)stream.io).readBoolean())
                {
                    map.blocks[col + row * map.width] = null;
                } else
                {
                    map.blocks[col + row * map.width] = new Cell(0, 0);
                    map.blocks[col + row * map.width].readFrom(stream);
                }

        }

        map.colorCount = ((DataInputStream)stream.io).readInt();
        // The add type decides how new cells appear: 1 FallingBlock drops them in columns and 2
        // SpawnBlock places them on the board. `trySpawn` and `update` branch on this value.
        String addTypeName = stream.readString();
        if(addTypeName == null)
            throw new NullPointerException("Name is null");
        int addType;
        if(addTypeName.equals("FallingBlock"))
            addType = 1;
        else
        {
            if(!addTypeName.equals("SpawnBlock"))
                throw new IllegalArgumentException("No enum constant com.example.games.pipix.game.Map.AddType.".concat(addTypeName));
            addType = 2;
        }
        map.blockType = addType;
        map.hasGravity = ((DataInputStream)stream.io).readBoolean();
        map.pathLimitNoneperfect = ((DataInputStream)stream.io).readInt();
        map.pathLimitPerfect = ((DataInputStream)stream.io).readInt();
        map.startAddCount = ((DataInputStream)stream.io).readInt();
        map.levelName = stream.readString();
        map.highscoreId = stream.readString();
        // `typeCounts` and `recycleModes` keep their current lengths, so the stream must carry
        // exactly as many entries as these board arrays already hold.
        for(int i = 0; i < map.typeCounts.length; i++)
            map.typeCounts[i] = ((DataInputStream)stream.io).readInt();

        // Recycle modes are 1 Off, 2 On and 3 RandomColor. `clearGroup` looks them up by column to
        // decide whether a removed hidden cell drops back in and whether it gets a new random
        // colour.
        for(int i = 0; i < map.recycleModes.length; i++)
        {
            String recycleName = stream.readString();
            if(recycleName == null)
                throw new NullPointerException("Name is null");
            int recycleMode;
            if(recycleName.equals("Off"))
                recycleMode = 1;
            else
            if(recycleName.equals("On"))
                recycleMode = 2;
            else
            {
                if(!recycleName.equals("RandomColor"))
                    throw new IllegalArgumentException("No enum constant com.example.games.pipix.game.Map.RecycleType.".concat(recycleName));
                recycleMode = 3;
            }
            map.recycleModes[i] = recycleMode;
        }

        // `emptyCellCount` is not stored, so it is recounted from the loaded cells.
        map.emptyCellCount = map.countEmpty();
        needsRedraw = ((DataInputStream)stream.io).readBoolean();
        score = ((DataInputStream)stream.io).readInt();
        gameOverCountdown = ((DataInputStream)stream.io).readInt();
        isFinished = ((DataInputStream)stream.io).readBoolean();
        freeSpawns = ((DataInputStream)stream.io).readInt();
        spawnInterval = ((DataInputStream)stream.io).readInt();
        spawnCountdown = ((DataInputStream)stream.io).readInt();
        int fallingCount = ((DataInputStream)stream.io).readInt();
        // Existing falling blocks are discarded before the stored ones are added, so loading into
        // a running engine does not mix the two sets.
        fallingBlocks.clear();
        for(int i = 0; i < fallingCount; i++)
        {
            Cell fallingcell = new Cell(0, 0);
            FallingBlock fallingblock = new FallingBlock(fallingcell);
            fallingcell.readFrom(stream);
            fallingblock.priority = ((DataInputStream)stream.io).readDouble();
            fallingBlocks.add(fallingblock);
        }

        playerRole = MathUtil.fromModeName(stream.readString());
        // The per-colour arrays are reallocated to the loaded colour count before their values are
        // read.
        rowCleared = new boolean[map.colorCount];
        rowLevel = new byte[map.colorCount];
        for(int i = 0; i < map.colorCount; i++)
        {
            rowCleared[i] = ((DataInputStream)stream.io).readBoolean();
            rowLevel[i] = ((DataInputStream)stream.io).readByte();
        }

        bonus = ((DataInputStream)stream.io).readInt();
        bonusPeriod = ((DataInputStream)stream.io).readInt();
        bonusTimer = ((DataInputStream)stream.io).readInt();
        // Groups hold references to board cells rather than copies: each stored coordinate pair is
        // looked up on the board loaded above.
        int groupCount = ((DataInputStream)stream.io).readInt();
        groups.clear();
        int groupIndex = 0;
        do
        {
            if(groupIndex >= groupCount)
                break;
            BlockGroup blockgroup = new BlockGroup();
            blockgroup.reset();
            String groupStateName = stream.readString();
            if(groupStateName == null)
                throw new NullPointerException("Name is null");
            int groupState;
            if(groupStateName.equals("None"))
                groupState = 1;
            else
            if(groupStateName.equals("Incomplete"))
                groupState = 2;
            else
            if(groupStateName.equals("ImperfectPath"))
                groupState = 3;
            else
            if(groupStateName.equals("PerfectPath"))
                groupState = 4;
            else
            {
                if(!groupStateName.equals("Collision"))
                    throw new IllegalArgumentException("No enum constant com.example.games.pipix.game.BlockGroup.BlockGroupMode.".concat(groupStateName));
                groupState = 5;
            }
            blockgroup.state = groupState;
            blockgroup.difficulty = ((DataInputStream)stream.io).readByte();
            blockgroup.score = ((DataInputStream)stream.io).readInt();
            blockgroup.maxSize = ((DataInputStream)stream.io).readInt();
            int cellCount = ((DataInputStream)stream.io).readInt();
            for(int i = 0; i < cellCount; i++)
            {
                // `cell.getClass()` throws NullPointerException when a stored coordinate names an
                // empty cell, so a loaded group never holds a null cell.
                Cell cell = map.getBlock(((DataInputStream)stream.io).readInt(), ((DataInputStream)stream.io).readInt());
                cell.getClass();
                blockgroup.blocks.add(cell);
            }

            groups.add(blockgroup);
            groupIndex++;
        } while(true);
        // Achievement fields are read in this fixed order, which has to match what
        // `AchievementState.writeTo` writes.
        achievements.shuffles = ((DataInputStream)stream.io).readInt();
        achievements.minBonusScore = ((DataInputStream)stream.io).readInt();
        achievements.kisses = ((DataInputStream)stream.io).readInt();
        achievements.snakes = ((DataInputStream)stream.io).readInt();
        achievements.cleanedMap = ((DataInputStream)stream.io).readBoolean();
        achievements.elegantRescue = ((DataInputStream)stream.io).readBoolean();
        achievements.mediumExplosion = ((DataInputStream)stream.io).readBoolean();
        achievements.largeExplosion = ((DataInputStream)stream.io).readBoolean();
        achievements.triple = ((DataInputStream)stream.io).readBoolean();
        achievements.tripleSolid = ((DataInputStream)stream.io).readBoolean();
        achievements.quadruple = ((DataInputStream)stream.io).readBoolean();
        achievements.quadrupleSolid = ((DataInputStream)stream.io).readBoolean();
        achievements.quintuple = ((DataInputStream)stream.io).readBoolean();
        achievements.quintupleSolid = ((DataInputStream)stream.io).readBoolean();
        // `pause` turns a Playing game into Pause and drops both selections. `startGame` then
        // recomputes the values the stream does not carry: the history buffers, the spawn button
        // area, the speed level and `rowLevelCopy`.
        pause();
        startGame();
        Log.d("GE", "Deserializing done.");
    }

    @Override
    public final synchronized void pause()
    {
        // Only Playing becomes Pause, and only then is the peer told; GameOver and the other
        // statuses keep their value.
        if(status == 3)
        {
            status = 2;
            if(connection != null)
                connection.setPaused(true);
        }
        // Both touch selections are cleared in every status, so no block stays held or
        // half-rotated across a pause.
        primary.block = null;
        primary.placed = false;
        primary.selected = false;
        secondary.block = null;
        secondary.placed = false;
        secondary.selected = false;
    }

    @Override
    public final synchronized void update(boolean lastTick)
    {
        // Nothing happens until a touch buffer has been attached.
        if(touchBuffer == null)
            return;
        touch.TouchBuffer buffer = touchBuffer;
        synchronized(buffer)
        {
            // Edge detection per finger: state holds the current down state and seenState the
            // state from the last tick. A press selects and a lift releases, then the current state
            // is copied into seenState.
            for(int i = 0; i < 2; i++)
            {
                TouchState touchstate = buffer.pointers[i];
                boolean down;
                if(touchstate.state != 0)
                    down = true;
                else
                    down = false;
                boolean wasDown;
                if(touchstate.seenState != 0)
                    wasDown = true;
                else
                    wasDown = false;
                if(down != wasDown)
                    if(down)
                        selectCell(touchstate.x, touchstate.y, i == 0);
                    else
                        releaseCell(i == 0);
                touchstate.seenState = touchstate.state;
            }

            // `needsUpdate` acts as a resume request: a game that is over is marked finished, and
            // any other non-playing status becomes Playing and unpauses the peer.
            if(needsUpdate)
            {
                if(isOver())
                    isFinished = true;
                else
                if(status != 3)
                {
                    if(connection != null)
                        connection.setPaused(false);
                    status = 3;
                }
                needsUpdate = false;
            }
        }
        // Effects are walked from the end so a removal does not shift the ones still to visit. An
        // effect with ttl 3 advances on three ticks and is dropped on the fourth.
        int j = particles.size() - 1;
        do
        {
            if(j < 0)
                break;
            Effect effect = (Effect)particles.get(j);
            effect.ttl--;
            if(effect.ttl < 0)
                particles.remove(j);
            else
                effect.advance(0.0038F);
            j--;
        } while(true);
        // Floating texts use `value` as their remaining life; one starting at 40 is removed on the
        // 40th tick.
        for(int k = floatingTexts.size() - 1; k >= 0; k--)
        {
            FloatingText floatingtext = (FloatingText)floatingTexts.get(k);
            floatingtext.value--;
            if(floatingtext.value <= 0)
                floatingTexts.remove(k);
        }

        updateAmbientParticles();
        // `timer` is -1 while idle. `clearGroup` sets it to 0 on a bonus payout, and it then
        // counts up for MAX_TIMER ticks before going idle again.
        if(timer >= 0)
        {
            timer++;
            if(timer >= MAX_TIMER)
                timer = -1;
        }
        if(cooldown > 0)
            cooldown--;
        // `targetRatio` is the share of free cells among free plus pending ones, and 0.5 when both
        // are zero to avoid dividing by zero. `displayedRatio` moves 0.01 per tick toward it, so
        // going from 0.70 to 0.75 takes five ticks.
        float targetRatio;
        if(map.emptyCellCount == 0 && pendingCount == 0)
            targetRatio = 0.5F;
        else
            targetRatio = (float)map.emptyCellCount / (float)(map.emptyCellCount + pendingCount);
        if(targetRatio > displayedRatio)
        {
            displayedRatio = displayedRatio + 0.01F;
            if(displayedRatio > targetRatio)
                displayedRatio = targetRatio;
        } else
        if(targetRatio < displayedRatio)
        {
            displayedRatio = displayedRatio - 0.01F;
            if(displayedRatio < targetRatio)
                displayedRatio = targetRatio;
        }
        // While `isAnimating` is set, after a level change in `updateSpeedLevel`, `displayedLevel`
        // sweeps up to 1.0, wraps to 0 and the sweep ends. Otherwise it eases toward `map.speed`
        // by 0.01 per tick.
        float targetLevel = map.speed;
        if(isAnimating)
        {
            displayedLevel = displayedLevel + 0.01F;
            if(displayedLevel > 1.0F)
            {
                displayedLevel = 0.0F;
                isAnimating = false;
            }
        } else
        if(targetLevel > displayedLevel)
        {
            displayedLevel = displayedLevel + 0.01F;
            if(displayedLevel > targetLevel)
                displayedLevel = targetLevel;
        } else
        if(targetLevel < displayedLevel)
        {
            displayedLevel = displayedLevel - 0.01F;
            if(displayedLevel < targetLevel)
                displayedLevel = targetLevel;
        }
        if(flashTimer > 0)
            flashTimer--;
        // `rowLevel` climbs to 25 while its colour is marked cleared and sinks back to 0
        // otherwise. `rowLevelCopy`, reloaded from `rowLevel` at a bonus payout, only climbs
        // toward 25.
        for(int l = 0; l < rowCleared.length; l++)
        {
            if(rowCleared[l])
            {
                if(rowLevel[l] < 25)
                    rowLevel[l] = (byte)(rowLevel[l] + 1);
            } else
            if(rowLevel[l] > 0)
                rowLevel[l] = (byte)(rowLevel[l] - 1);
            if(rowLevelCopy[l] < 25)
                rowLevelCopy[l] = (byte)(rowLevelCopy[l] + 1);
        }

        boolean twoPlayerRunning;
        if(connection != null)
        {
            // In state 8 (connected) while the peer's game does not run yet (isConnected) this side
            // only broadcasts and skips the local simulation, so both games start together. A
            // running two-player game sets twoPlayerRunning: a host that loses gives the client the
            // win below.
            if(connection.getState() == 8)
            {
                if(lastTick)
                    connection.flush();
                if(connection.isConnected())
                {
                    broadcastState();
                    return;
                }
                twoPlayerRunning = true;
            } else
            {
                // Any other connection state ends the game as ConnectionBroken unless it is
                // already over.
                if(status != 4 && status != 5)
                    setStatus(5);
                twoPlayerRunning = false;
            }
        } else
        {
            // Without a connection only role 1 keeps playing; any other role is treated as a
            // broken connection.
            if(playerRole != 1)
            {
                if(status != 4 && status != 5)
                    setStatus(5);
            }
            twoPlayerRunning = false;
        }
        // Outside Playing the board still animates and the peer still gets updates, but nothing
        // spawns, falls or scores. In GameOver `dropTimer` keeps running down to 0 without
        // recording history.
        if(status != 3)
        {
            broadcastState();
            for(int col = 0; col < map.width; col++)
            {
                for(int row = 0; row < map.height; row++)
                {
                    Cell cell = map.getBlock(col, row);
                    if(cell != null)
                        cell.tick();
                }

            }

            if(status == 4 && dropTimer > 0)
                dropTimer--;
        } else
        {
            // Game over needs a board with no free cell and no group waiting to clear; any free
            // cell or pending group resets the countdown to 0. The countdown is set to 100, or 350
            // when `blockType` is 2, and the game ends once it has counted down to 0.
            if(map.emptyCellCount <= 0 && groups.size() <= 0)
            {
                if(gameOverCountdown == 0)
                {
                    gameOverCountdown = 100;
                    if(map.blockType == 2)
                        gameOverCountdown = 350;
                    Log.d("GE", "Map is now full, start game-over counting down.");
                } else
                {
                    gameOverCountdown--;
                    if(gameOverCountdown <= 0)
                    {
                        if(twoPlayerRunning && playerRole == 2 && winState == 0)
                        {
                            winState = 2;
                            Log.d("GE", "Client win game");
                        }
                        setStatus(4);
                        Log.d("GE", "Game over");
                    }
                }
            } else
            {
                gameOverCountdown = 0;
            }
            // Free spawns from the spawn button are used one per tick for as long as spawns
            // succeed. The regular `spawnCountdown` only runs when none are left, and `trySpawn`
            // resets it to `spawnInterval` on success.
            if(freeSpawns > 0)
            {
                if(trySpawn())
                    freeSpawns--;
            } else
            {
                spawnCountdown--;
                if(spawnCountdown <= 0)
                    trySpawn();
            }
            // The bonus shrinks by 1 every `bonusPeriod` ticks and never below 10. `clearGroup`
            // restarts `bonusTimer` after each clear.
            if(--bonusTimer <= 0)
            {
                bonusTimer = bonusPeriod;
                bonus = bonus - 1;
                if(bonus < 10)
                    bonus = 10;
            }
            // `recordHistory` resets `dropTimer` to 10, so the history buffers shift once every 10
            // ticks.
            if(--dropTimer <= 0)
                recordHistory();
            // `maxSize` serves as a per-group countdown: it drops by one each tick, and at 0 the
            // group is removed and cleared. The index only advances when the group stays, because
            // a removal shifts the next group into the same slot.
            boolean groupRemoved = false;
            int groupIndex = 0;
            do
            {
                if(groupIndex >= groups.size())
                    break;
                BlockGroup blockgroup = (BlockGroup)groups.get(groupIndex);
                if(blockgroup.maxSize <= 0)
                {
                    groups.remove(groupIndex);
                    clearGroup(blockgroup);
                    groupRemoved = true;
                } else
                {
                    groupIndex++;
                    blockgroup.maxSize--;
                }
            } while(true);
            // In FallingBlock mode a removal can leave gaps, so cells with an empty cell below
            // start falling. Rows are scanned from the bottom up: with a gap at row 2 and cells at
            // rows 3 and 4, row 3 is lifted first, which empties row 3 and then lifts row 4. The
            // whole stack above a gap therefore falls.
            if(groupRemoved && map.blockType == 1)
            {
                for(int row = 1; row < map.height; row++)
                {
                    for(int col = 0; col < map.width; col++)
                        if(map.hasBlock(col, row) && !map.hasBlock(col, row - 1))
                        {
                            fallingBlocks.add(new FallingBlock(map.getBlock(col, row)));
                            map.setBlock(null, col, row);
                            needsRedraw = true;
                        }

                }

                Collections.sort(fallingBlocks);
            }
            for(int fallingIndex = 0; fallingIndex < fallingBlocks.size(); fallingIndex++)
            {
                FallingBlock fallingblock = (FallingBlock)fallingBlocks.get(fallingIndex);
                // Falling blocks drop 0.1 row per tick. The landing row is int(priority + 0.9): for
                // example, priority 2.95 gives row 3. The block keeps falling while that row is
                // above 0 and the row below is empty.
                fallingblock.priority = fallingblock.priority + -0.1D;
                fallingblock.block.tick();
                int column = fallingblock.block.column;
                int landingRow = (int)(fallingblock.priority + 1.0D + -0.1D);
                if(landingRow > 0 && !map.hasBlock(column, landingRow - 1))
                    continue;
                // On landing, `priority` snaps to the whole row and the cell is written to the
                // board. A landing sound plays, plus a 45 ms vibration when a vibrator is set.
                fallingblock.priority = landingRow;
                map.setBlock(fallingblock.block, column, landingRow);
                // fallingIndex-- undoes the removal so the loop does not skip the next block.
                fallingBlocks.remove(fallingIndex--);
                needsRedraw = true;
                soundPlayer.play(10, 0);
                if(vibrator != null)
                    vibrator.vibrate(45L);
            }

            // Queued spawns sink 0.1 per tick in the same way. Entries still at or above the top
            // row wait; an entry lands on row 0 or above a cell already marked in `landedCells`,
            // and then moves to `landedSpawns`.
            for(int queueIndex = 0; queueIndex < spawnQueue.size(); queueIndex++)
            {
                WeightedCount weightedcount = (WeightedCount)spawnQueue.get(queueIndex);
                weightedcount.weight = (float)(weightedcount.weight + -0.1D);
                int column = weightedcount.count;
                int row = (int)(weightedcount.weight + 1.0F);
                if(row >= map.height)
                    continue;
                if(row <= 0 || landedCells[column][row - 1])
                {
                    weightedcount.weight = row;
                    try
                    {
                        landedCells[column][row] = true;
                    }
                    catch(Exception exception)
                    {
                        Log.e("GE", (new StringBuilder("Impossible!!! ")).append(column).append(" ").append(row).append(" ").append(exception.getMessage()).toString(), exception);
                    }
                    landedSpawns.add(spawnQueue.remove(queueIndex--));
                }
            }

            // A held block has side state 3 set to 24 on every tick while it stays selected.
            if(primary.block != null)
                primary.block.sideStates[3] = 24;
            if(secondary.block != null)
                secondary.block.sideStates[3] = 24;
            // Regrouping runs only after a board change. Cells whose animating flag flips during
            // the pass below set `needsRedraw` again, so groups are rebuilt on the next tick once
            // the animation has changed.
            if(needsRedraw)
            {
                needsRedraw = false;
                rebuildGroups();
            }
            for(int col = 0; col < map.width; col++)
            {
                for(int row = 0; row < map.height; row++)
                {
                    Cell cell = map.getBlock(col, row);
                    if(cell != null)
                    {
                        boolean wasAnimating = cell.animating;
                        cell.tick();
                        if(wasAnimating != cell.animating)
                            needsRedraw = true;
                    }
                }

            }

            broadcastState();
        }
    }

    @Override
    public final boolean isFinished()
    {
        return isFinished;
    }

    /**
     * Adds one new cell according to `map.blockType` and reports whether it did; on success it
     * restarts `spawnCountdown` and requests regrouping. Type 1 starts a falling block in a
     * weighted random column and type 2 places a cell next to existing ones. A type 2 board with
     * no empty cell, or any other type, adds nothing.
     */
    public final boolean trySpawn()
    {
        boolean spawned = true;
        if(map.blockType == 1)
            try
            {
                // `scratchCounts` is reused across calls and only reallocated when the board width
                // changes.
                if(scratchCounts == null || scratchCounts.length != map.width)
                    scratchCounts = new int[map.width];
                int total = 0;
                int minFree = -1;
                for(int col = 0; col < map.width; col++)
                {
                    // free rows in this column, or -1 when the column is blocked at the top
                    int free = 0;
                    int n = 0;
                    // A falling block still at or above the top row blocks its column, and so does
                    // a cell in the top row.
                    while(n < fallingBlocks.size()) 
                    {
                        FallingBlock fallingblock = (FallingBlock)fallingBlocks.get(n);
                        if(fallingblock.block.column == col && fallingblock.priority >= map.height - 1)
                        {
                            free = -1;
                            break;
                        }
                        n++;
                    }
                    if(map.hasBlock(col, map.height - 1))
                        free = -1;
                    if(free >= 0)
                    {
                        // Free space counts empty rows from the top down to the first cell. A
                        // column of height 8 whose topmost cell is in row 4 has rows 7, 6 and 5
                        // free, giving 3.
                        for(int row = map.height - 1; row >= 0 && !map.hasBlock(col, row); row--)
                            free++;

                        total += free;
                        if(minFree > free || minFree < 0)
                            minFree = free;
                    }
                    // Columns with no room are stored as -1 so the weighted pick below skips them.
                    if(free > 0)
                        scratchCounts[col] = free;
                    else
                        scratchCounts[col] = -1;
                }

                // A total of 0 means every column is full or blocked, so nothing spawns.
                if(total != 0)
                {
                    // Weights are lowered so the column with the least room gets weight 1 while
                    // the others keep their lead, which favours emptier columns more strongly.
                    // Free counts 3, 5 and 4 become 1, 3 and 2, with a total of 6.
                    if(minFree > 1)
                    {
                        int cut = minFree - 1;
                        total = 0;
                        for(int col = 0; col < scratchCounts.length; col++)
                            if(scratchCounts[col] > 0)
                            {
                                scratchCounts[col] -= cut;
                                total += scratchCounts[col];
                            }

                    }
                    // The pick walks the columns, subtracting each weight until the pick falls
                    // inside one. With weights 1, 3, 2 and a pick of 4, column 0 leaves 3, column
                    // 1 leaves 0, and column 2 is chosen.
                    int pick = Rng.gameRandom.nextInt(total);
                    int column = 0;
                    for(int col = 0; col < scratchCounts.length; col++)
                    {
                        int weight = scratchCounts[col];
                        if(weight < 0)
                            continue;
                        if(pick < weight)
                        {
                            column = col;
                            break;
                        }
                        pick -= weight;
                    }

                    fallingBlocks.add(new FallingBlock(column, map));
                    // Setting `lastSentEmptyCount` to -1 forces the next `broadcastState` to send,
                    // since no real count matches it.
                    lastSentEmptyCount = -1;
                } else
                {
                    spawned = false;
                }
            }
            catch(Exception exception)
            {
                Log.e("GE", exception.getMessage(), exception);
            }
        else
        if(map.blockType == 2 && map.emptyCellCount > 0)
        {
            // Candidate spots are empty cells with at least one occupied orthogonal neighbour.
            // When there are none, a uniformly random position on the board is used instead.
            ArrayList candidates = new ArrayList();
            for(int j = 0; j < map.width; j++)
            {
                for(int k = 0; k < map.height; k++)
                {
                    if(map.getBlock(j, k) != null)
                        continue;
                    if(map.getBlock(j - 1, k) != null || map.getBlock(j + 1, k) != null || map.getBlock(j, k - 1) != null || map.getBlock(j, k + 1) != null)
                        candidates.add(new Point(j, k));
                }

            }

            int col;
            int row;
            if(candidates.size() <= 0)
            {
                col = Rng.gameRandom.nextInt(map.width);
                row = Rng.gameRandom.nextInt(map.height);
            } else
            {
                Point point = (Point)candidates.get(Rng.gameRandom.nextInt(candidates.size()));
                col = point.x;
                row = point.y;
            }
            Cell cell = new Cell(col, row);
            cell.randomize(map);
            cell.cooldown = 25;
            map.setBlock(cell, col, row);
        } else
        {
            spawned = false;
        }
        if(spawned)
        {
            spawnCountdown = spawnInterval;
            needsRedraw = true;
        }
        return spawned;
    }

    /**
     * Recomputes all groups from the board. Every cell first returns to group status 1 and
     * non-endpoint cells to level 0. A depth-first search then starts from each unvisited,
     * non-animating endpoint (type 1) cell and collects cells joined by matching open sides.
     * Qualifying groups go into `newGroups`, which is then swapped with `groups`.
     */
    public final void rebuildGroups()
    {
        int column = 0;
        do
        {
            if(column >= map.width)
                break;
            for(int row = 0; row < map.height; row++)
            {
                Cell cell = map.getBlock(column, row);
                if(cell != null)
                {
                    if(cell.type != 1)
                        cell.level = 0;
                    cell.groupStatus = 1;
                }
            }

            column++;
        } while(true);
        newGroups.clear();
        // group modes: 2 incomplete, 3 imperfect path, 4 perfect path, 5 collision
        for(int col = 0; col < map.width; col++)
        {
            for(int row = 0; row < map.height; row++)
            {
                Cell cell = map.blocks[col + row * map.width];
                if(cell == null || cell.type != 1 || cell.groupStatus != 1 || cell.animating)
                    continue;
                searchStack.clear();
                searchStack.add(cell);
                // Group objects come from `groupPool` when possible and are reset before use.
                // Groups that do not qualify go back to the pool at the end of this iteration.
                BlockGroup blockgroup = groupPool.size() <= 0 ? new BlockGroup() : (BlockGroup)groupPool.remove(groupPool.size() - 1);
                blockgroup.reset();
                ArrayList groupCells = blockgroup.blocks;
                // The group takes the starting endpoint's level as its difficulty, starts as a
                // perfect path (4) and adds one to its score for that endpoint.
                blockgroup.difficulty = cell.level;
                blockgroup.state = 4;
                groupCells.clear();
                groupCells.add(cell);
                blockgroup.score++;
                cell.groupStatus = 5;
                do
                {
                    if(searchStack.size() <= 0)
                        break;
                    Cell current = (Cell)searchStack.get(searchStack.size() - 1);
                    searchStack.remove(searchStack.size() - 1);
                    // Directions 0 to 3 step +y, +x, -y and -x, and (dir + 2) % 4 is the side
                    // facing back. An open side 1 on one cell must therefore meet an open side 3
                    // on its right-hand neighbour.
                    byte dir = 0;
                    do
                    {
                        if(dir >= 4)
                            break;
                        if(current.sides[dir])
                        {
                            byte oppositeDir = (byte)((dir + 2) % 4);
                            int vx = 0;
                            int vy = 0;
                            if(dir == 0)
                                vy = 1;
                            else
                            if(dir == 1)
                                vx = 1;
                            else
                            if(dir == 2)
                                vy = -1;
                            else
                            if(dir == 3)
                                vx = -1;
                            Cell neighbor = map.getBlock(current.column + vx, current.row + vy);
                            // An open side leading into an animating cell, an empty cell or a cell
                            // without the matching side makes the path imperfect (3), unless it is
                            // already a collision (5).
                            if(neighbor != null && neighbor.animating)
                            {
                                if(blockgroup.state != 5)
                                    blockgroup.state = 3;
                            } else
                            if(neighbor != null && neighbor.sides[oppositeDir])
                            {
                                // Each neighbour is taken only once. Endpoint neighbours end their
                                // branch: they add to the score and mark a collision when their
                                // level differs from the start's. Other cells are pushed so the
                                // search continues through them.
                                if(neighbor.groupStatus == 1)
                                {
                                    neighbor.groupStatus = 4;
                                    if(neighbor.type == 1)
                                    {
                                        if(neighbor.level != cell.level)
                                            blockgroup.state = 5;
                                        blockgroup.score++;
                                        groupCells.add(neighbor);
                                    } else
                                    {
                                        searchStack.add(neighbor);
                                        groupCells.add(neighbor);
                                    }
                                }
                            } else
                            if(blockgroup.state != 5)
                                blockgroup.state = 3;
                        }
                        dir++;
                    } while(true);
                } while(true);
                boolean qualifies = false;
                // A lone endpoint forms no group and is freed for a later search.
                if(groupCells.size() <= 1)
                {
                    cell.groupStatus = 1;
                    qualifies = false;
                } else
                {
                    // A group qualifies as perfect when its score reaches `pathLimitPerfect`, or
                    // as imperfect when it reaches `pathLimitNoneperfect` and the board has no
                    // gravity. Otherwise it is marked incomplete, unless it is a collision, which
                    // never qualifies.
                    if(blockgroup.state == 4 && blockgroup.score >= map.pathLimitPerfect || blockgroup.state == 3 && blockgroup.score >= map.pathLimitNoneperfect && !map.hasGravity)
                    {
                        if(blockgroup.state == 4)
                            blockgroup.state = 4;
                        else
                            blockgroup.state = 3;
                        newGroups.add(blockgroup);
                        qualifies = true;
                    } else
                    {
                        if(blockgroup.state != 5)
                            blockgroup.state = 2;
                        qualifies = false;
                    }
                    // Member cells take the group's outcome. Connecting cells adopt the start's
                    // level unless the group is a collision, and each cell's group status becomes
                    // 2 for collision, 3 incomplete, 4 imperfect or 5 perfect.
                    for(int i = 0; i < groupCells.size(); i++)
                    {
                        Cell member = (Cell)groupCells.get(i);
                        if(member.type != 1 && blockgroup.state != 5)
                            member.level = cell.level;
                        if(blockgroup.state == 5)
                            member.groupStatus = 2;
                        else
                        if(blockgroup.state == 3)
                            member.groupStatus = 4;
                        else
                        if(blockgroup.state == 4)
                            member.groupStatus = 5;
                        else
                        if(blockgroup.state == 2)
                            member.groupStatus = 3;
                        else
                            member.groupStatus = 1;
                    }

                }
                if(!qualifies)
                    groupPool.add(blockgroup);
            }

        }

        // A new group with the same path text as an existing one is the same group found again. It
        // keeps the old countdown in `maxSize`, so regrouping does not restart it, and the old
        // object goes back to the pool.
        for(int k = 0; k < newGroups.size(); k++)
        {
            BlockGroup newGroup = (BlockGroup)newGroups.get(k);
            for(int i = 0; i < groups.size(); i++)
            {
                BlockGroup oldGroup = (BlockGroup)groups.get(i);
                newGroup.buildPath();
                oldGroup.buildPath();
                boolean samePath;
                if(oldGroup.pathBuilder.length() != newGroup.pathBuilder.length())
                    samePath = false;
                else
                    samePath = oldGroup.pathBuilder.toString().equals(newGroup.pathBuilder.toString());
                if(samePath)
                {
                    Log.d("GE", "Group refound");
                    newGroup.maxSize = oldGroup.maxSize;
                    groupPool.add(oldGroup);
                }
            }

        }

        // The lists are swapped rather than copied; the old list becomes `newGroups` and is
        // cleared at the start of the next rebuild.
        ArrayList rebuilt = newGroups;
        newGroups = groups;
        groups = rebuilt;
    }

    /**
     * Allocates a fresh width × height `landedCells` grid and zeroes the 50-entry history buffers.
     * `startGame` calls it, so after a board size change `startGame` must run before a tick uses
     * `landedCells`.
     */
    public final void resetHistory()
    {
        landedCells = new boolean[map.width][];
        for(int k = 0; k < map.width; k++)
            landedCells[k] = new boolean[map.height];

        for(int l = 0; l < 50; l++)
        {
            ratioHistory[l] = 0.0F;
            pendingHistory[l] = 0.0F;
            levelHistory[l] = 0.0F;
        }

    }

    /**
     * Returns true for GameOver (4) and ConnectionBroken (5), the two end states.
     */
    public final synchronized boolean isOver()
    {
        int over;
        if(status != 4)
            if(status == 5)
                over = 1;
            else
                over = 0;
        else
            over = 1;
        return over != 0;
    }

    /**
     * Maps a touch in board units to a selection. It is ignored unless Playing, and also while the
     * peer of a state-8 connection does not run its game yet.
     */
    public final void selectCell(float x, float y, boolean isPrimary)
    {
        synchronized(this)
        {
            if(status != 3)
                return;
            if(connection != null && connection.getState() == 8 && connection.isConnected())
                return;
            // Each finger has its own selector; a new press clears what that finger held and marks
            // it as down.
            TouchSelector touchselector = primary;
            if(!isPrimary)
                touchselector = secondary;
            touchselector.block = null;
            touchselector.placed = false;
            touchselector.selected = true;
            // a touch outside the board but on the spawn button row asks for extra blocks
            if(!(x < 0.0F) && !(y < 0.0F) && !(x > viewport.columns) && !(y > viewport.rows) || !(minY <= y) || !(y <= maxY))
            {
                // A touch inside the board, or outside the spawn button's band of y, is handled as
                // a cell touch at the truncated coordinates.
                int col = (int)x;
                int row = (int)y;
                Cell cell = map.getBlock(col, row);
                if(cell == null)
                {
                    // An empty cell may be crossed by a falling block. The block is picked when
                    // the touch row minus one lies within one row below its priority.
                    float rowBelow = y - 1.0F;
                    int l = 0;
                    do
                    {
                        if(l >= fallingBlocks.size())
                            return;
                        FallingBlock fallingblock = (FallingBlock)fallingBlocks.get(l);
                        // With a block at priority 4.3 in the touched column, touches with y from
                        // 4.3 to 5.3 pick it.
                        if(fallingblock.block.column == col && fallingblock.priority >= rowBelow && rowBelow >= fallingblock.priority - 1.0D)
                        {
                            touchselector.block = fallingblock.block;
                            return;
                        }
                        l++;
                    } while(true);
                }
                // Locked cells cannot be picked. The finger then stays down holding nothing, which
                // `releaseCell` treats as an empty second finger.
                if(cell.locked)
                    return;
                cell.sideStates[3] = 24;
                Log.d("GE", (new StringBuilder("Selecting ")).append(col).append(":").append(row).append(" primary: ").append(isPrimary).toString());
                touchselector.block = cell;
                needsRedraw = true;
                return;
            }
            // On the spawn button, a Playing game gains four free spawns and a 25-tick flash. The
            // press is unmarked so it does not count as an empty second finger.
            if(minX <= x && x <= maxX)
            {
                synchronized(this)
                {
                    if(status == 3)
                    {
                        freeSpawns = freeSpawns + 4;
                        flashTimer = 25;
                    }
                }
                touchselector.selected = false;
            }
        }
    }

    /**
     * Ends a touch. For two seconds after a status change away from Playing, lifts are ignored;
     * after that, a lift outside Playing acts as a resume request, marking a game that is over as
     * finished or restarting play.
     */
    public final synchronized void releaseCell(boolean isPrimary)
    {
        if(System.nanoTime() < gameOverDeadline)
            return;
        if(status != 3)
        {
            if(isOver())
                isFinished = true;
            else
            if(status != 3)
            {
                if(connection != null)
                    connection.setPaused(false);
                status = 3;
            }
            return;
        }
        TouchSelector touchselector = primary;
        if(!isPrimary)
            touchselector = secondary;
        TouchSelector other = secondary;
        if(!isPrimary)
            other = primary;
        // A held block rotates once on release, or three times when the other finger is down on
        // nothing. If this finger held nothing while the other holds a block, that block gets
        // three rotations now and is marked placed, so its own release does not rotate it again.
        if(touchselector.block != null)
        {
            if(!touchselector.placed)
                if(!other.selected || other.block != null)
                    touchselector.block.rotate();
                else
                    for(int i = 0; i < 3; i++)
                        touchselector.block.rotate();

        } else
        if(other.selected)
        {
            if(other.block != null)
            {
                for(int j = 0; j < 3; j++)
                    other.block.rotate();

                other.placed = true;
            }
        }
        touchselector.block = null;
        touchselector.placed = false;
        touchselector.selected = false;
    }

    /**
     * Derives per-game values from the board. The spawn button spans x from width - 1 to width and
     * y from height to height + 1, one cell past the last row at the right edge: an 8 × 10 board
     * puts it at x 7 to 8, y 10 to 11, centred at 7.5, 10.5. It also sets the speed level from the
     * current score and zeroes `rowLevelCopy`.
     */
    public final void startGame()
    {
        resetHistory();
        needsRedraw = true;
        minX = map.width - 1;
        maxX = map.width;
        minY = map.height;
        maxY = map.height + 1;
        centerX = (minX + maxX) / 2.0F;
        centerY = (minY + maxY) / 2.0F;
        updateSpeedLevel();
        isAnimating = false;
        rowLevelCopy = new byte[map.colorCount];
    }

    /**
     * Removes a finished group and settles its effects. It spawns two particles per removed cell,
     * drops recycled cells back in as falling blocks, scores the group and tracks per-colour bonus
     * progress. It then plays sound and vibration, adds a floating score text, checks achievements
     * and finally tries a spawn.
     */
    public final void clearGroup(BlockGroup blockgroup)
    {
        bonusTimer = bonusPeriod;
        groupPool.add(blockgroup);
        // The bounding box covers only visible cells, and its centre sets the direction each
        // particle flies. If no member is visible, all bounds stay -1 and the centre is (-1, -1).
        float minCol = -1F;
        float minRow = -1F;
        float maxRow = -1F;
        float maxCol = -1F;
        int i = 0;
        ArrayList groupCells;
        do
        {
            if(i >= blockgroup.blocks.size())
                break;
            Cell cell = (Cell)blockgroup.blocks.get(i);
            if(cell.visible)
                if(minCol < 0.0F)
                {
                    maxCol = cell.column;
                    maxRow = cell.row;
                    minRow = maxRow;
                    minCol = maxCol;
                } else
                {
                    minCol = Math.min(minCol, cell.column);
                    maxCol = Math.max(maxCol, cell.column);
                    minRow = Math.min(minRow, cell.row);
                    maxRow = Math.max(maxRow, cell.row);
                }
            i++;
        } while(true);
        float midCol = (maxCol + minCol) / 2.0F;
        float midRow = (minRow + maxRow) / 2.0F;
        boolean boardWasFull = false;
        // Whether the board was full before removal is captured first, for the elegant-rescue
        // achievement.
        if(map.countEmpty() == 0)
            boardWasFull = true;
        groupCells = blockgroup.blocks;
        int removedCount = 0;
        int crossCount = 0;
        int endpointCount = 0;
        int threeWayCount = 0;
        int n = 0;
        do
        {
            if(n >= groupCells.size())
                break;
            Cell cell = (Cell)groupCells.get(n);
            if(cell.type == 1)
                endpointCount++;
            else
            if(cell.type == 5)
                threeWayCount++;
            else
            if(cell.type == 6)
                crossCount++;
            // A visible cell is always removed. A hidden one is removed only when its column's
            // recycle mode is not Off (1), and is then dropped back in. Hidden cells in an Off
            // column stay and only lose their group mark.
            if(cell.visible || map.recycleModes[cell.column] != 1)
            {
                Effect effect = new Effect();
                Effect twin = new Effect();
                twin.kind = 7;
                effect.kind = cell.type;
                effect.color = ColorPalette.colorOf(cell.level);
                twin.x = cell.column;
                effect.x = cell.column;
                twin.y = cell.row;
                effect.y = cell.row;
                // Both particles fly away from the group centre at a random speed of 0.03 to 0.07,
                // with a fixed 0.166 added to vy. The twin spins the opposite way and shares the
                // three rates.
                double angle = Math.atan2((float)cell.row - midRow, (float)cell.column - midCol);
                effect.vx = (float)(MathUtil.randomBetween(0.03F, 0.07F) * Math.cos(angle));
                twin.vx = (float)(MathUtil.randomBetween(0.03F, 0.07F) * Math.cos(angle));
                effect.vy = (float)(Math.sin(angle) * MathUtil.randomBetween(0.03F, 0.07F) + 0.166F);
                twin.vy = (float)(Math.sin(angle) * MathUtil.randomBetween(0.03F, 0.07F) + 0.166F);
                effect.spin = (float)((Rng.visualRandom.nextDouble() * 2D + 2D) / 50D);
                twin.spin = -effect.spin;
                effect.rateC = MathUtil.randomBetween(0.2F, 7.2F);
                twin.rateC = effect.rateC;
                effect.rateA = MathUtil.randomBetween(0.2F, 7.2F);
                twin.rateA = effect.rateA;
                effect.rateB = MathUtil.randomBetween(0.2F, 7.2F);
                twin.rateB = effect.rateB;
                particles.add(0, twin);
                particles.add(effect);
                map.setBlock(null, cell.column, cell.row);
                removedCount++;
                if(!cell.visible)
                {
                    // Recycled endpoints keep their level unless the mode is RandomColor (3),
                    // which picks 1 to `colorCount`; other types go to level 0. The colour
                    // animation restarts from the current blend.
                    if(cell.type != 1)
                        cell.level = 0;
                    else
                    if(map.recycleModes[cell.column] == 3)
                        cell.level = (byte)(1 + Rng.gameRandom.nextInt(map.colorCount));
                    int endColor = ColorPalette.colorOf(cell.level);
                    cell.animation.startColor = cell.animation.blend();
                    cell.animation.endColor = endColor;
                    cell.animation.duration = 0;
                    cell.animation.elapsed = 0;
                    cell.sideStates[0] = 12;
                    cell.sideStates[1] = 0;
                    cell.sideStates[2] = 0;
                    cell.sideStates[3] = 0;
                    cell.updateColor();
                    cell.groupStatus = 1;
                    FallingBlock fallingblock = new FallingBlock(cell);
                    int height = map.height;
                    int column = cell.column;
                    int alreadyFalling = 0;
                    for(int index = 0; index < fallingBlocks.size(); index++)
                    {
                        FallingBlock falling = (FallingBlock)fallingBlocks.get(index);
                        if(falling.block.column == column)
                            alreadyFalling++;
                    }

                    // Recycled cells queue above the board: with height 10 and two blocks already
                    // falling in the column, the new one starts at 12, so they land one after
                    // another.
                    fallingblock.priority = height + alreadyFalling;
                    fallingBlocks.add(fallingblock);
                    lastSentEmptyCount = -1;
                }
            } else
            {
                cell.groupStatus = 1;
            }
            n++;
        } while(true);
        Collections.sort(fallingBlocks);
        // Points are the group score times the removed cells, doubled for a perfect path: score 3,
        // six cells removed and a perfect path give 3 × 6 × 2 = 36. `colorSlot` is the difficulty
        // minus one, so difficulty must lie between 1 and `colorCount`.
        int paidBonus = 0;
        int colorSlot = -1 + blockgroup.difficulty;
        int points = blockgroup.score * removedCount;
        if(blockgroup.state == 4)
            points *= 2;
        // `rowCleared` records which colours have been cleared in the current round. A new colour
        // adds the points to the bonus; repeating a colour ends the round, clearing all flags and
        // putting the bonus back to 10.
        if(!rowCleared[colorSlot])
        {
            rowCleared[colorSlot] = true;
            bonus += points;
            // the bonus pays out only once every colour has been cleared in a row
            int cleared;
            for(cleared = 0; cleared < rowCleared.length && rowCleared[cleared]; cleared++);
            // When all colours are marked and there is more than one, the round completes. The
            // peer is sent message 11006, the bonus is paid into the score, the flags reset,
            // `timer` and `cooldown` restart and `rowLevel` is copied for display.
            if(cleared >= rowCleared.length && map.colorCount > 1)
            {
                if(connection != null)
                {
                    Log.d("GE", "Shuffling blocks on remote");
                    synchronized(connection)
                    {
                        connection.sendMessage(11006, null);
                    }
                }
                paidBonus = bonus;
                for(int slot = 0; slot < rowCleared.length; slot++)
                {
                    rowCleared[slot] = false;
                }

                timer = 0;
                cooldown = 100;
                System.arraycopy(rowLevel, 0, rowLevelCopy, 0, rowCleared.length);
                soundPlayer.play(11, 1);
                achievements.shuffles++;
                // `minBonusScore` keeps the largest bonus paid so far.
                if(bonus >= achievements.minBonusScore)
                {
                    achievements.minBonusScore = bonus;
                    Log.d("GE", (new StringBuilder("Achievement: Min bonus score ")).append(bonus).toString());
                }
                // Elegant rescue needs a board that was full before this clear and a group
                // reaching the top row.
                if(boardWasFull && maxRow >= -1 + map.height)
                {
                    achievements.elegantRescue = true;
                    Log.d("GE", "Achievement: Elegant resuce");
                }
            }
        } else
        {
            for(int slot = 0; slot < rowCleared.length; slot++)
            {
                rowCleared[slot] = false;
            }

            bonus = 10;
            Log.d("GE", (new StringBuilder("Bonus reset to: ")).append(bonus).toString());
        }
        // Difficulties 1 to 5 each have their own sound; any other value uses sound 6.
        if(blockgroup.difficulty == 1)
            soundPlayer.play(1, 1);
        else
        if(blockgroup.difficulty == 2)
            soundPlayer.play(2, 1);
        else
        if(blockgroup.difficulty == 3)
            soundPlayer.play(3, 1);
        else
        if(blockgroup.difficulty == 4)
            soundPlayer.play(4, 1);
        else
        if(blockgroup.difficulty == 5)
            soundPlayer.play(5, 1);
        else
            soundPlayer.play(6, 1);
        if(vibrator != null)
            vibrator.vibrate(80L);
        // `updateSpeedLevel` runs right after the score changes, so one clear can raise the level
        // and shorten `spawnInterval` at once.
        score = points + paidBonus + score;
        updateSpeedLevel();
        // The text colour is the group's colour with its saturation halved and its brightness
        // raised by half.
        float hsv[] = new float[3];
        int color = ColorPalette.colorOf(blockgroup.difficulty);
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        hsv[1] = hsv[1] * 0.5F;
        hsv[2] = hsv[2] * 1.5F;
        StringBuilder stringbuilder = new StringBuilder();
        // With a connection, the text shows how many tens of score were gained since the last
        // text: score 1234 with `lastShownScore` 120 shows "=> 3" and stores 123, and a gain that
        // crosses no ten gives empty text. Without one, it shows the formula, such as "6x3x2 +
        // 50".
        if(connection != null)
        {
            int scoreTens;
            int lastTens;
            scoreTens = score / 10;
            lastTens = lastShownScore;
            if(scoreTens > lastTens)
            {
                stringbuilder.append("=> ");
                stringbuilder.append(scoreTens - lastTens);
                lastShownScore = scoreTens;
            }
        } else
        {
            stringbuilder.append(removedCount);
            stringbuilder.append('x');
            stringbuilder.append(blockgroup.score);
            if(blockgroup.state == 4)
                stringbuilder.append("x2");
            if(paidBonus > 0)
            {
                stringbuilder.append(" + ");
                stringbuilder.append(paidBonus);
            }
        }
        floatingTexts.add(new FloatingText(stringbuilder.toString(), Color.HSVToColor(hsv)));
        // The cleaned-map achievement compares `map.countEmpty` with `map.countUnsettled` after
        // the removal.
        if(map.countEmpty() == map.countUnsettled())
        {
            achievements.cleanedMap = true;
            Log.d("GE", "Achievement: Cleaned map");
        }
        // endpointCount counts endpoint cells, threeWayCount type-5 cells and crossCount type-6
        // cells. These counts drive the kiss, size and snake checks.
        if(blockgroup.blocks.size() == 2 && endpointCount == 2)
        {
            achievements.kisses++;
            Log.d("GE", "Achievement: Kiss");
        }
        // Endpoint counts of 3, 4 and 5 set the size achievements, each with a separate flag when
        // the path is perfect. A single endpoint on a perfect path with no type-5 or type-6 cells
        // counts as a snake instead.
        if(endpointCount == 3)
        {
            achievements.triple = true;
            Log.d("GE", "Achievement: Triple");
            if(blockgroup.state == 4)
            {
                achievements.tripleSolid = true;
                Log.d("GE", "Achievement: Triple solid");
            }
        } else
        if(endpointCount == 4)
        {
            achievements.quadruple = true;
            Log.d("GE", "Achievement: Quadruple");
            if(blockgroup.state == 4)
            {
                achievements.quadrupleSolid = true;
                Log.d("GE", "Achievement: Quadruple solid");
            }
        } else
        if(endpointCount == 5)
        {
            achievements.quintuple = true;
            Log.d("GE", "Achievement: Quintuple");
            if(blockgroup.state == 4)
            {
                achievements.quintupleSolid = true;
                Log.d("GE", "Achievement: Quintuple solid");
            }
        } else
        if(endpointCount == 1 && blockgroup.state == 4 && threeWayCount == 0 && crossCount == 0)
        {
            Log.d("GE", "Achievement: Snake");
            achievements.snakes++;
        }
        // One clear can set both explosion achievements, since 26 or more cells also pass the
        // 13-cell check.
        if(blockgroup.blocks.size() >= 13)
        {
            achievements.mediumExplosion = true;
            Log.d("GE", "Achievement: Medium explosion");
        }
        if(blockgroup.blocks.size() >= 26)
        {
            achievements.largeExplosion = true;
            Log.d("GE", "Achievement: Large explosion");
        }
        // A spawn follows every clear, even when the regular countdown has not run out.
        trySpawn();
    }

    /**
     * Sends this board's snapshot to the peer. The send is skipped when nothing watched has
     * changed or when the last send was under 300 ms ago. A skipped change is not queued; it goes
     * out on a later call once the interval has passed, as long as the values still differ.
     */
    public final void broadcastState()
    {
        boolean running = true;
        if(connection == null)
            return;
        long now = SystemClock.elapsedRealtime();
        int emptyCount = map.emptyCellCount;
        // `running` is false only in GameOver. That snapshot goes through `connection.sendMessage`
        // under the connection's lock, while live snapshots go through `connection.sink` when one
        // is set.
        if(status == 4)
            running = false;
        if(emptyCount == lastSentEmptyCount && score == lastSentScore && lastSentRunning == running)
            return;
        // at most one state message every 300 ms
        if(lastSendTime + 300L > now)
            return;
        lastSendTime = now;
        lastSentEmptyCount = emptyCount;
        lastSentScore = score;
        lastSentRunning = running;
        ((ByteArrayOutputStream)stateMessage.buffer).reset();
        // Message layout: sequence number, empty count, score, running flag, `winState`, falling
        // block count, then the column and a float priority for each falling block, then one
        // occupancy flag per cell with columns outer and rows inner. The buffer is reset first so
        // each message holds one snapshot.
        stateMessage.writeLong(sequenceNumber);
        sequenceNumber = 1L + sequenceNumber;
        stateMessage.writeInt(lastSentEmptyCount);
        stateMessage.writeInt(lastSentScore);
        stateMessage.writeBoolean(lastSentRunning);
        stateMessage.writeByte(winState);
        stateMessage.writeInt(fallingBlocks.size());
        for(int j = 0; j < fallingBlocks.size(); j++)
        {
            FallingBlock fallingblock = (FallingBlock)fallingBlocks.get(j);
            stateMessage.writeInt(fallingblock.block.column);
            try
            {
                ((DataOutputStream)stateMessage.io).writeFloat((float)fallingblock.priority);
            }
            catch(Exception exception) { }
        }

        for(int col = 0; col < map.width; col++)
        {
            for(int row = 0; row < map.height; row++)
                stateMessage.writeBoolean(map.hasBlock(col, row));

        }

        if(!running)
        {
            synchronized(connection)
            {
                connection.sendMessage(11002, ((ByteArrayOutputStream)stateMessage.buffer).toByteArray());
            }
            return;
        }
        if(connection.sink != null)
            connection.sink.sendMessage(11002, ((ByteArrayOutputStream)stateMessage.buffer).toByteArray());
    }

    /**
     * Every status other than Playing opens a two-second window in which `releaseCell` ignores
     * lifts, so a finger still down when the game stops cannot resume or finish it straight away.
     * Only GameOver goes on to the end-of-game handling.
     */
    public final void setStatus(int newStatus)
    {
        status = newStatus;
        if(newStatus != 3)
            gameOverDeadline = System.nanoTime() + 2000000000L;
        if(status != 4)
            return;
        boolean jitter;
        // `winState` 1 is a host win and 2 a client win, as the win counters below show. Each side
        // plays sound 9 when it won and sound 7 when it lost, and a losing or undecided board gets
        // its cells scattered. Without a connection, sound 7 plays and nothing scatters.
        if(connection != null)
        {
            if(connection.isHost())
            {
                if(winState == 2)
                {
                    soundPlayer.play(7, 1);
                    jitter = true;
                } else
                if(winState != 1)
                {
                    jitter = true;
                } else
                {
                    soundPlayer.play(9, 1);
                    jitter = false;
                }
            } else
            if(winState != 2)
            {
                if(winState == 1)
                    soundPlayer.play(7, 1);
                jitter = true;
            } else
            {
                soundPlayer.play(9, 1);
                jitter = false;
            }
            if(winState == 2 || winState == 1)
            {
                if(winState == 1)
                    connection.hostWinCount++;
                else
                    connection.clientWinCount++;
            }
        } else
        {
            soundPlayer.play(7, 1);
            jitter = false;
        }
        if(jitter)
        {
            // Each unlocked cell gets a random speed in [-13, 13): a nextFloat of 0.75 gives 0.75
            // × 26 − 13 = 6.5.
            for(int col = 0; col < map.width; col++)
            {
                for(int row = 0; row < map.height; row++)
                {
                    Cell cell = map.getBlock(col, row);
                    if(cell != null && !cell.locked)
                        cell.speed = Rng.visualRandom.nextFloat() * 13F * 2.0F - 13F;
                }

            }

        }
        // `direction` becomes -1 after a client win and 1 after a host win, and is left unchanged
        // otherwise.
        if(connection != null)
            if(winState == 2)
                connection.direction = -1;
            else
            if(winState == 1)
                connection.direction = 1;
    }

    /**
     * Raises `map.moves`, the level index, while the next level's threshold in `BlockTypes.all` is
     * within score plus `extraScore`, never past index 24. Gravity comes from the level shifted by
     * `speedBoost`, also capped at 24. With an effective score of zero, only the gravity is set,
     * from the boost alone.
     */
    public final void updateSpeedLevel()
    {
        int oldLevel = map.moves;
        int effectiveScore = score + extraScore;
        int boost = speedBoost;
        if(effectiveScore != 0)
        {
            do
            {
                int level = map.moves;
                int nextLevel = level + 1;
                if(nextLevel >= 25)
                    break;
                int threshold = BlockTypes.all[nextLevel].threshold;
                if(threshold > effectiveScore)
                    break;
                map.moves = nextLevel;
                int gravityLevel = nextLevel + boost;
                if(gravityLevel >= 25)
                    gravityLevel = 24;
                map.gravity = BlockTypes.all[gravityLevel].speed;
                // `level + 2` is the level after the one just reached: `tileSize` keeps the
                // reached level's threshold and `frameSize` the next one's. Once no further level
                // exists, `map.speed` becomes -1 and is no longer recomputed.
                level += 2;
                if(level < 25)
                {
                    map.tileSize = threshold;
                    map.frameSize = BlockTypes.all[level].threshold;
                } else
                {
                    map.speed = -1F;
                }
            } while(true);
        } else
        {
            map.gravity = BlockTypes.all[boost >= 25 ? 24 : boost].speed;
        }
        // `map.speed` is the progress toward the next level: with thresholds 100 and 250 and an
        // effective score of 175 it is (175 − 100) / 150 = 0.5.
        if(map.speed >= 0.0F)
            map.speed = (float)(effectiveScore - map.tileSize) / (map.frameSize - map.tileSize);
        // Spawns come every gravity × 50 ticks and the bonus decays four times as often: a gravity
        // of 1.2 gives 60 and 15 ticks.
        spawnInterval = (int)(map.gravity * 50D);
        bonusPeriod = spawnInterval / 4;
        // A level change starts the level-up sweep shown through `displayedLevel` in `update`.
        if(oldLevel != map.moves)
            isAnimating = true;
    }

    /**
     * Shifts the three 50-entry histories one slot toward the start and writes the newest sample
     * at index 49; the ratio and level histories get the same value. With 20 empty cells, 4
     * falling blocks and a `countUnsettled` of 40, the sample is 1 − (20 − 4) / 40 = 0.6.
     */
    public final void recordHistory()
    {
        dropTimer = 10;
        for(int i = 0; i < 49; i++)
        {
            ratioHistory[i] = ratioHistory[1 + i];
            levelHistory[i] = levelHistory[1 + i];
            pendingHistory[i] = pendingHistory[1 + i];
        }

        ratioHistory[49] = levelHistory[49] = 1.0F - ((float)map.emptyCellCount - (float)fallingBlocks.size()) / (float)map.countUnsettled();
        pendingHistory[49] = 1.0F - ((float)pendingCount - (float)spawnQueue.size()) / (float)map.countUnsettled();
    }

    /**
     * With `DebugFlags.animatedBackground` on, keeps 30 ambient particles. Missing ones are
     * created, those more than 2 units beyond the viewport limits are reset, and the rest are
     * advanced.
     */
    public final void updateAmbientParticles()
    {
        if(DebugFlags.animatedBackground)
        {
            while(ambientParticles.size() < 30) 
            {
                ColorParticle particle = new ColorParticle();
                particle.reset(viewport, true);
                ambientParticles.add(particle);
            }
            float limit = Math.max(viewport.top, viewport.left);
            for(int i = 0; i < ambientParticles.size(); i++)
            {
                ColorParticle particle = (ColorParticle)ambientParticles.get(i);
                if(particle.y + 2.0F < limit || particle.x + 2.0F < viewport.left || particle.x - 2.0F > viewport.width)
                    particle.reset(viewport, false);
                else
                    particle.advance(0.0F);
            }

        }
    }

    public static final int MAX_TIMER = 125;
    /**
     * Status codes are 1 StartWait, 2 Pause, 3 Playing, 4 GameOver and 5 ConnectionBroken; `save`
     * stores them by name.
     */
    public int status;
    public boolean isEnded;
    public Bounds viewport;
    /**
     * 0 undecided, 1 host won, 2 client won; sent in every state message.
     */
    public byte winState;
    /**
     * Spawns granted by the spawn button, four per press, used before the regular spawn countdown.
     */
    public int freeSpawns;
    public int timer;
    public int score;
    public boolean isFinished;
    public int playerRole;
    public boolean lastSentRunning;
    public DataStream stateMessage;
    public NetworkConnection connection;
    /**
     * `System.nanoTime` value before which `releaseCell` ignores lifts; `setStatus` sets it two
     * seconds ahead.
     */
    public long gameOverDeadline;
    /**
     * `SystemClock.elapsedRealtime` of the last state message, used for the 300 ms throttle.
     */
    public long lastSendTime;
    public long sequenceNumber;
    /**
     * Values of the last sent state message. `broadcastState` sends only when one of them differs,
     * and -1 in `lastSentEmptyCount` forces a send.
     */
    public int lastSentScore;
    public int lastSentEmptyCount;
    /**
     * Selections of the first and second finger. `block` is the held cell, `selected` marks a
     * finger that is down, and `placed` marks a block already rotated by the other finger's
     * release.
     */
    public TouchSelector primary;
    public TouchSelector secondary;
    public int lastlevel;
    /**
     * Set on a level change; while true, `displayedLevel` sweeps to 1.0 instead of easing.
     */
    public boolean isAnimating;
    public float displayedLevel;
    public float displayedRatio;
    /**
     * Spawn button rectangle in board units and its centre, set by `startGame`.
     */
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public float centerX;
    public float centerY;
    /**
     * `update` holds this buffer's lock while reading each finger's state and writing `seenState`
     * back.
     */
    public touch.TouchBuffer touchBuffer;
    public long timestamp;
    /**
     * Ticks left of the spawn button flash, set to 25 by a press.
     */
    public byte flashTimer;
    public int cooldown;
    public ArrayList particles;
    public ArrayList floatingTexts;
    /**
     * Ticks until the next history sample; `recordHistory` resets it to 10.
     */
    public int dropTimer;
    /**
     * Rolling 50-entry histories, oldest at index 0, filled by `recordHistory`.
     */
    public float ratioHistory[];
    public float levelHistory[];
    public int pendingCount;
    public float pendingHistory[];
    public Board map;
    /**
     * Resume request, checked on the next `update`.
     */
    public boolean needsUpdate;
    /**
     * Set on any board change; the next Playing tick rebuilds the groups and clears it.
     */
    public boolean needsRedraw;
    /**
     * 0 while the board has room; otherwise the ticks left before game over.
     */
    public int gameOverCountdown;
    /**
     * Cells dropping in columns; `priority` is the fractional row, falling 0.1 per tick until
     * landing.
     */
    public ArrayList fallingBlocks;
    public int spawnInterval;
    public int spawnCountdown;
    /**
     * Queued spawns whose `weight` is the fractional row and `count` the column; landed entries
     * move to `landedSpawns`.
     */
    public ArrayList spawnQueue;
    public ArrayList landedSpawns;
    /**
     * Groups that qualified and are counting down to clearing; swapped with `newGroups` on each
     * rebuild.
     */
    public ArrayList groups;
    /**
     * Scratch lists for `rebuildGroups`: the search stack, the groups being built and a pool of
     * spare group objects.
     */
    public ArrayList searchStack;
    public ArrayList newGroups;
    public ArrayList groupPool;
    /**
     * Per-column spawn weights reused by `trySpawn`.
     */
    public int[] scratchCounts;
    /**
     * Per cell, whether a queued spawn has landed there; reallocated by `resetHistory`.
     */
    public boolean landedCells[][];
    /**
     * Bonus paid when every colour has been cleared in a round. Decay stops at 10, and a repeated
     * colour resets it to 10.
     */
    public int bonus;
    public int bonusTimer;
    public int bonusPeriod;
    public int speedBoost;
    public int extraScore;
    /**
     * Score in tens at the last floating text shown with a connection.
     */
    public int lastShownScore;
    /**
     * Per-colour progress: `rowCleared` marks colours cleared in the current round, `rowLevel` is
     * its display level from 0 to 25, and `rowLevelCopy` is the snapshot taken at the last payout.
     */
    public byte rowLevelCopy[];
    public boolean rowCleared[];
    public byte rowLevel[];
    public ArrayList ambientParticles;
    public SoundPlayer soundPlayer;
    public AchievementState achievements;
    public VibrationHelper vibrator;

}
