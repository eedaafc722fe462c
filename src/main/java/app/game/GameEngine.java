package app.game;

import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Log;

import app.graphics.ColorPalette;
import app.data2.ByteFloatPair;
import app.game2.Bounds;
import app.io.DataStream;
import app.lobby.NetworkConnection;
import app.math.MathUtil;
import app.rules.BlockTypeInfo;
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

    @Override
    public final synchronized void save(DataStream dataStream) {
        Log.d("GE", "Start serializing...");

        String str;
        switch (this.status) {
            default:
                throw null;
            case 1:
                str = "StartWait";
                break;
            case 2:
                str = "Pause";
                break;
            case 3:
                str = "Playing";
                break;
            case 4:
                str = "GameOver";
                break;
            case 5:
                str = "ConnectionBroken";
                break;
        }
        dataStream.writeString(str);
        // The map block written here is read back inline by deserialize: width, height, the cells
        // column by column, colour count, add type, gravity flag, the two path limits, start
        // count, level name, highscore id, type counts and recycle modes.
        map.write(dataStream);
        dataStream.writeBoolean(needsRedraw);
        dataStream.writeInt(score);
        dataStream.writeInt(gameOverCountdown);
        dataStream.writeBoolean(isFinished);
        dataStream.writeInt(freeSpawns);
        dataStream.writeInt(spawnInterval);
        dataStream.writeInt(spawnCountdown);
        dataStream.writeInt(fallingBlocks.size());
        for(int i = 0; i < fallingBlocks.size(); i++)
        {
            FallingBlock fallingblock = (FallingBlock)fallingBlocks.get(i);
            // Each falling block is stored as its cell followed by its fractional row as a double,
            // which deserialize reads as readDouble.
            fallingblock.block.writeTo(dataStream);
            try
            {
                ((DataOutputStream)dataStream.io).writeDouble(fallingblock.priority);
            }
            catch(Exception exception) { }
        }

        dataStream.writeString(MathUtil.toModeName(playerRole));
        // rowCleared and rowLevel are written once per colour, so deserialize rebuilds both arrays
        // from colorCount before reading them.
        for(int j = 0; j < map.colorCount; j++)
        {
            dataStream.writeBoolean(rowCleared[j]);
            dataStream.writeByte(rowLevel[j]);
        }

        dataStream.writeInt(bonus);
        dataStream.writeInt(bonusPeriod);
        dataStream.writeInt(bonusTimer);
        int k = groups.size();
        dataStream.writeInt(k);
        for(int l = 0; l < k; l++)
            ((BlockGroup)groups.get(l)).writeTo(dataStream);

        achievements.writeTo(dataStream);
        Log.d("GE", "Serializing done");
    }

    @Override
    public final void load(DataStream datastream)
        throws IOException
    {
        ArrayList arraylist = fallingBlocks;
        Log.d("GE", "Start deserializing...");
        String s = datastream.readString();
        if(s == null)
            throw new NullPointerException("Name is null");
        int i;
        if(s.equals("StartWait"))
            i = 1;
        else
        if(s.equals("Pause"))
            i = 2;
        else
        if(s.equals("Playing"))
            i = 3;
        else
        if(s.equals("GameOver"))
            i = 4;
        else
        {
            if(!s.equals("ConnectionBroken"))
                throw new IllegalArgumentException("No enum constant com.example.games.pipix.game.GameEngine.GameStatus.".concat(s));
            i = 5;
        }
        status = i;
        Board map = this.map;
        map.width = ((DataInputStream)datastream.io).readInt();
        map.height = ((DataInputStream)datastream.io).readInt();
        // Cells are stored row-major at col + row * width, but the stream lists them column by
        // column.
        map.blocks = new Cell[map.width * map.height];
        for(int k = 0; k < map.width; k++)
        {
            for(int i1 = 0; i1 < map.height; i1++)
                if(!((DataInputStream)datastream.io).readBoolean())
                {
                    map.blocks[k + i1 * map.width] = null;
                } else
                {
                    map.blocks[k + i1 * map.width] = new Cell(0, 0);
                    map.blocks[k + i1 * map.width].readFrom(datastream);
                }

        }

        map.colorCount = ((DataInputStream)datastream.io).readInt();
        String s1 = datastream.readString();
        if(s1 == null)
            throw new NullPointerException("Name is null");
        int j;
        if(s1.equals("FallingBlock"))
            j = 1;
        else
        {
            if(!s1.equals("SpawnBlock"))
                throw new IllegalArgumentException("No enum constant com.example.games.pipix.game.Map.AddType.".concat(s1));
            j = 2;
        }
        map.blockType = j;
        map.hasGravity = ((DataInputStream)datastream.io).readBoolean();
        map.pathLimitNoneperfect = ((DataInputStream)datastream.io).readInt();
        map.pathLimitPerfect = ((DataInputStream)datastream.io).readInt();
        map.startAddCount = ((DataInputStream)datastream.io).readInt();
        map.levelName = datastream.readString();
        map.highscoreId = datastream.readString();
        for(int j1 = 0; j1 < map.typeCounts.length; j1++)
            map.typeCounts[j1] = ((DataInputStream)datastream.io).readInt();

        for(int k1 = 0; k1 < map.recycleModes.length; k1++)
        {
            String s2 = datastream.readString();
            if(s2 == null)
                throw new NullPointerException("Name is null");
            int i6;
            if(s2.equals("Off"))
                i6 = 1;
            else
            if(s2.equals("On"))
                i6 = 2;
            else
            {
                if(!s2.equals("RandomColor"))
                    throw new IllegalArgumentException("No enum constant com.example.games.pipix.game.Map.RecycleType.".concat(s2));
                i6 = 3;
            }
            map.recycleModes[k1] = i6;
        }

        // The empty-cell count is not stored, so it is recomputed from the restored cells.
        map.emptyCellCount = map.countEmpty();
        needsRedraw = ((DataInputStream)datastream.io).readBoolean();
        score = ((DataInputStream)datastream.io).readInt();
        gameOverCountdown = ((DataInputStream)datastream.io).readInt();
        isFinished = ((DataInputStream)datastream.io).readBoolean();
        freeSpawns = ((DataInputStream)datastream.io).readInt();
        spawnInterval = ((DataInputStream)datastream.io).readInt();
        spawnCountdown = ((DataInputStream)datastream.io).readInt();
        int l1 = ((DataInputStream)datastream.io).readInt();
        arraylist.clear();
        for(int i2 = 0; i2 < l1; i2++)
        {
            // The FallingBlock is built around the empty cell first, then the cell reads its own
            // fields from the stream.
            Cell fallingcell = new Cell(0, 0);
            FallingBlock fallingblock = new FallingBlock(fallingcell);
            fallingcell.readFrom(datastream);
            fallingblock.priority = ((DataInputStream)datastream.io).readDouble();
            arraylist.add(fallingblock);
        }

        playerRole = MathUtil.fromModeName(datastream.readString());
        rowCleared = new boolean[map.colorCount];
        rowLevel = new byte[map.colorCount];
        for(int j2 = 0; j2 < map.colorCount; j2++)
        {
            rowCleared[j2] = ((DataInputStream)datastream.io).readBoolean();
            rowLevel[j2] = ((DataInputStream)datastream.io).readByte();
        }

        bonus = ((DataInputStream)datastream.io).readInt();
        bonusPeriod = ((DataInputStream)datastream.io).readInt();
        bonusTimer = ((DataInputStream)datastream.io).readInt();
        int k2 = ((DataInputStream)datastream.io).readInt();
        groups.clear();
        int l2 = 0;
        do
        {
            if(l2 >= k2)
                break;
            BlockGroup blockgroup = new BlockGroup();
            blockgroup.reset();
            String s3 = datastream.readString();
            if(s3 == null)
                throw new NullPointerException("Name is null");
            int i7;
            if(s3.equals("None"))
                i7 = 1;
            else
            if(s3.equals("Incomplete"))
                i7 = 2;
            else
            if(s3.equals("ImperfectPath"))
                i7 = 3;
            else
            if(s3.equals("PerfectPath"))
                i7 = 4;
            else
            {
                if(!s3.equals("Collision"))
                    throw new IllegalArgumentException("No enum constant com.example.games.pipix.game.BlockGroup.BlockGroupMode.".concat(s3));
                i7 = 5;
            }
            blockgroup.state = i7;
            blockgroup.difficulty = ((DataInputStream)datastream.io).readByte();
            blockgroup.score = ((DataInputStream)datastream.io).readInt();
            blockgroup.maxSize = ((DataInputStream)datastream.io).readInt();
            int i3 = ((DataInputStream)datastream.io).readInt();
            for(int j3 = 0; j3 < i3; j3++)
            {
                // Group cells are stored as coordinates and resolved to the cells already restored
                // on the map, so they must be read after the map. getClass() throws
                // NullPointerException if a coordinate points at an empty cell.
                Cell cell = map.getBlock(((DataInputStream)datastream.io).readInt(), ((DataInputStream)datastream.io).readInt());
                cell.getClass();
                blockgroup.blocks.add(cell);
            }

            groups.add(blockgroup);
            l2++;
        } while(true);
        AchievementState achievementstate = achievements;
        achievementstate.shuffles = ((DataInputStream)datastream.io).readInt();
        achievementstate.minBonusScore = ((DataInputStream)datastream.io).readInt();
        achievementstate.kisses = ((DataInputStream)datastream.io).readInt();
        achievementstate.snakes = ((DataInputStream)datastream.io).readInt();
        achievementstate.cleanedMap = ((DataInputStream)datastream.io).readBoolean();
        achievementstate.elegantRescue = ((DataInputStream)datastream.io).readBoolean();
        achievementstate.mediumExplosion = ((DataInputStream)datastream.io).readBoolean();
        achievementstate.largeExplosion = ((DataInputStream)datastream.io).readBoolean();
        achievementstate.triple = ((DataInputStream)datastream.io).readBoolean();
        achievementstate.tripleSolid = ((DataInputStream)datastream.io).readBoolean();
        achievementstate.quadruple = ((DataInputStream)datastream.io).readBoolean();
        achievementstate.quadrupleSolid = ((DataInputStream)datastream.io).readBoolean();
        achievementstate.quintuple = ((DataInputStream)datastream.io).readBoolean();
        achievementstate.quintupleSolid = ((DataInputStream)datastream.io).readBoolean();
        // pause() clears both touch selectors and moves a Playing game to Pause. startGame() then
        // rebuilds history, button bounds and speed level for the restored map.
        pause();
        startGame();
        Log.d("GE", "Deserializing done.");
    }

    @Override
    public final synchronized void pause()
    {
        if(status == 3)
        {
            status = 2;
            if(connection != null)
                connection.setPaused(true);
        }
        primary.block = null;
        primary.placed = false;
        primary.selected = false;
        secondary.block = null;
        secondary.placed = false;
        secondary.selected = false;
    }

    @Override
    public final synchronized void update(boolean flag)
    {
        if(stream == null)
            return;
        touch.TouchBuffer datastream = stream;
        synchronized(datastream)
        {
            // Edge detection per finger: byteX holds the current down state and byteY the state
            // from the last tick. A press selects and a lift releases, then the current state is
            // copied into byteY.
            for(int i = 0; i < 2; i++)
            {
                ByteFloatPair touchstate = datastream.pairs[i];
                boolean flag1;
                if(touchstate.byteX != 0)
                    flag1 = true;
                else
                    flag1 = false;
                boolean flag2;
                if(touchstate.byteY != 0)
                    flag2 = true;
                else
                    flag2 = false;
                if(flag1 != flag2)
                    if(flag1)
                        selectCell(touchstate.floatX, touchstate.floatY, i == 0);
                    else
                        releaseCell(i == 0);
                touchstate.byteY = touchstate.byteX;
            }

            // needsUpdate is a one-shot request: it marks a finished game as finished, or resumes
            // any other non-playing game.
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
        ArrayList arraylist = particles;
        // Walks backwards so that removing an expired effect does not skip the next one.
        int j = arraylist.size() - 1;
        do
        {
            if(j < 0)
                break;
            Effect effect = (Effect)arraylist.get(j);
            effect.ttl--;
            if(effect.ttl < 0)
                arraylist.remove(j);
            else
                effect.advance(0.0038F);
            j--;
        } while(true);
        ArrayList arraylist1 = floatingTexts;
        for(int k = arraylist1.size() - 1; k >= 0; k--)
        {
            FloatingText floatingtext = (FloatingText)arraylist1.get(k);
            floatingtext.value--;
            if(floatingtext.value <= 0)
                arraylist1.remove(k);
        }

        updateAmbientParticles();
        if(timer >= 0)
        {
            timer++;
            if(timer >= MAX_TIMER)
                timer = -1;
        }
        if(cooldown > 0)
            cooldown--;
        float f;
        // With no empty and no pending cells the ratio would be 0/0, so it is pinned at 0.5. The
        // shown value then moves toward the target by at most 0.01 per tick.
        if(map.emptyCellCount == 0 && pendingCount == 0)
            f = 0.5F;
        else
            f = (float)map.emptyCellCount / (float)(map.emptyCellCount + pendingCount);
        if(f > displayedRatio)
        {
            displayedRatio = displayedRatio + 0.01F;
            if(displayedRatio > f)
                displayedRatio = f;
        } else
        if(f < displayedRatio)
        {
            displayedRatio = displayedRatio - 0.01F;
            if(displayedRatio < f)
                displayedRatio = f;
        }
        float f1 = map.speed;
        // During a level-up animation displayedLevel sweeps 0 to 1 in 0.01 steps, about 100 ticks,
        // then restarts at 0 and follows map.speed again.
        if(isAnimating)
        {
            displayedLevel = displayedLevel + 0.01F;
            if(displayedLevel > 1.0F)
            {
                displayedLevel = 0.0F;
                isAnimating = false;
            }
        } else
        if(f1 > displayedLevel)
        {
            displayedLevel = displayedLevel + 0.01F;
            if(displayedLevel > f1)
                displayedLevel = f1;
        } else
        if(f1 < displayedLevel)
        {
            displayedLevel = displayedLevel - 0.01F;
            if(displayedLevel < f1)
                displayedLevel = f1;
        }
        if(flashTimer > 0)
            flashTimer--;
        // Cleared colours raise their level toward 25 and the others fall toward 0, one step per
        // tick. The copy only climbs, back up to 25 after a shuffle resets it.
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

        boolean flag3;
        if(connection != null)
        {
            // In state 8 (connected) while the peer's game does not run yet (isConnected) this side
            // only broadcasts and skips the local simulation, so both games start together. A
            // running two-player game sets flag3: a host that loses gives the client the win below.
            if(connection.getState() == 8)
            {
                if(flag)
                    connection.flush();
                if(connection.isConnected())
                {
                    broadcastState();
                    return;
                }
                flag3 = true;
            } else
            {
                if(status != 4 && status != 5)
                    setStatus(5);
                flag3 = false;
            }
        } else
        {
            // Without a connection only role 1 keeps playing. Any other role is moved to
            // ConnectionBroken.
            if(playerRole != 1)
            {
                if(status != 4 && status != 5)
                    setStatus(5);
            }
            flag3 = false;
        }
        if(status != 3)
        {
            broadcastState();
            for(int i1 = 0; i1 < map.width; i1++)
            {
                for(int j2 = 0; j2 < map.height; j2++)
                {
                    Cell cell = map.getBlock(i1, j2);
                    if(cell != null)
                        cell.tick();
                }

            }

            if(status == 4 && dropTimer > 0)
                dropTimer--;
        } else
        {
            // The game-over countdown only runs while the map has no empty cells and no group is
            // pending. It lasts 100 ticks, or 350 for spawn-block maps, and any free cell or group
            // resets it to 0.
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
                        if(flag3 && playerRole == 2 && winState == 0)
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
            // Free spawns, granted by the spawn button, are used one per tick and only counted
            // down when a spawn succeeds. Otherwise spawning waits for spawnCountdown.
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
            if(--bonusTimer <= 0)
            {
                bonusTimer = bonusPeriod;
                bonus = bonus - 1;
                // The bonus shrinks by 1 every bonusPeriod ticks and never drops below 10.
                if(bonus < 10)
                    bonus = 10;
            }
            if(--dropTimer <= 0)
                recordHistory();
            boolean flag4 = false;
            int i2 = 0;
            // The index advances only when no group is removed, because remove() shifts the next
            // group into the same slot.
            do
            {
                if(i2 >= groups.size())
                    break;
                BlockGroup blockgroup = (BlockGroup)groups.get(i2);
                if(blockgroup.maxSize <= 0)
                {
                    groups.remove(i2);
                    clearGroup(blockgroup);
                    flag4 = true;
                } else
                {
                    i2++;
                    blockgroup.maxSize--;
                }
            } while(true);
            // On falling-block maps, removing groups can leave blocks hanging. Every block above
            // an empty cell is lifted into fallingBlocks, and the list is sorted so blocks are
            // handled in a stable order.
            if(flag4 && map.blockType == 1)
            {
                ArrayList arraylist2 = fallingBlocks;
                for(int j3 = 1; j3 < map.height; j3++)
                {
                    for(int l3 = 0; l3 < map.width; l3++)
                        if(map.hasBlock(l3, j3) && !map.hasBlock(l3, j3 - 1))
                        {
                            arraylist2.add(new FallingBlock(map.getBlock(l3, j3)));
                            map.setBlock(null, l3, j3);
                            needsRedraw = true;
                        }

                }

                Collections.sort(arraylist2);
            }
            for(int k3 = 0; k3 < fallingBlocks.size(); k3++)
            {
                FallingBlock fallingblock = (FallingBlock)fallingBlocks.get(k3);
                // Falling blocks drop 0.1 row per tick. The landing row is int(priority + 0.9): for
                // example, priority 2.95 gives row 3. The block keeps falling while that row is
                // above 0 and the row below is empty.
                fallingblock.priority = fallingblock.priority + -0.1D;
                fallingblock.block.tick();
                int k4 = fallingblock.block.column;
                int i4 = (int)(fallingblock.priority + 1.0D + -0.1D);
                if(i4 > 0 && !map.hasBlock(k4, i4 - 1))
                    continue;
                fallingblock.priority = i4;
                map.setBlock(fallingblock.block, k4, i4);
                // k3-- undoes the removal so the loop does not skip the next block.
                fallingBlocks.remove(k3--);
                needsRedraw = true;
                soundPlayer.play(10, 0);
                if(vibrator != null)
                    vibrator.vibrate(45L);
            }

            for(int l4 = 0; l4 < spawnQueue.size(); l4++)
            {
                WeightedCount weightedcount = (WeightedCount)spawnQueue.get(l4);
                weightedcount.weight = (float)(weightedcount.weight + -0.1D);
                int j5 = weightedcount.count;
                // Queued spawns fall the same way on the landedCells grid. Entries at or above the
                // map height keep waiting, and an entry that settles marks its cell and moves to
                // landedSpawns.
                int j4 = (int)(weightedcount.weight + 1.0F);
                if(j4 >= map.height)
                    continue;
                if(j4 <= 0 || landedCells[j5][j4 - 1])
                {
                    weightedcount.weight = j4;
                    try
                    {
                        landedCells[j5][j4] = true;
                    }
                    catch(Exception exception)
                    {
                        Log.e("GE", (new StringBuilder("Impossible!!! ")).append(j5).append(" ").append(j4).append(" ").append(exception.getMessage()).toString(), exception);
                    }
                    landedSpawns.add((WeightedCount)spawnQueue.remove(l4--));
                }
            }

            if(primary.block != null)
                primary.block.sideStates[3] = 24;
            if(secondary.block != null)
                secondary.block.sideStates[3] = 24;
            if(needsRedraw)
            {
                needsRedraw = false;
                // Groups are rebuilt only after the board changed. Cells whose moving state flips
                // then set needsRedraw for the next tick.
                rebuildGroups();
            }
            for(int k2 = 0; k2 < map.width; k2++)
            {
                for(int i3 = 0; i3 < map.height; i3++)
                {
                    Cell cell2 = map.getBlock(k2, i3);
                    if(cell2 != null)
                    {
                        boolean flag5 = cell2.animating;
                        cell2.tick();
                        if(flag5 != cell2.animating)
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

    public final boolean trySpawn()
    {
        ArrayList arraylist = fallingBlocks;
        Board map1 = map;
        boolean flag = true;
        if(map1.blockType == 1)
            try
            {
                // For each column, scratchCounts holds the number of free rows counted down from
                // the top, or -1 when the top cell is filled or a falling block already sits in
                // the top row.
                if(scratchCounts == null || scratchCounts.length != map1.width)
                    scratchCounts = new int[map1.width];
                int i = 0;
                int l = -1;
                for(int i1 = 0; i1 < map1.width; i1++)
                {
                    // free rows in this column, or -1 when the column is blocked at the top
                    int k = 0;
                    int n1 = 0;
                    while(n1 < arraylist.size()) 
                    {
                        FallingBlock fallingblock1 = (FallingBlock)arraylist.get(n1);
                        if(fallingblock1.block.column == i1 && fallingblock1.priority >= map1.height - 1)
                        {
                            k = -1;
                            break;
                        }
                        n1++;
                    }
                    if(map1.hasBlock(i1, map1.height - 1))
                        k = -1;
                    if(k >= 0)
                    {
                        for(int i2 = map1.height - 1; i2 >= 0 && !map1.hasBlock(i1, i2); i2--)
                            k++;

                        i += k;
                        if(l > k || l < 0)
                            l = k;
                    }
                    if(k > 0)
                        scratchCounts[i1] = k;
                    else
                        scratchCounts[i1] = -1;
                }

                if(i != 0)
                {
                    // When every open column has more than one free row, min - 1 is taken off each
                    // column. This keeps the pick weighted toward emptier columns without swamping
                    // the rest. For example, counts 5 and 3 become 3 and 1, so nextInt(4) picks
                    // the first column three times in four.
                    if(l > 1)
                    {
                        int l1 = l - 1;
                        i = 0;
                        for(int k2 = 0; k2 < scratchCounts.length; k2++)
                            if(scratchCounts[k2] > 0)
                            {
                                scratchCounts[k2] -= l1;
                                i += scratchCounts[k2];
                            }

                    }
                    // Walks the weights to turn one random number into a column. Blocked columns,
                    // marked -1, are skipped.
                    int j1 = Rng.gameRandom.nextInt(i);
                    int j = 0;
                    for(int l2 = 0; l2 < scratchCounts.length; l2++)
                    {
                        int j2 = scratchCounts[l2];
                        if(j2 < 0)
                            continue;
                        if(j1 < j2)
                        {
                            j = l2;
                            break;
                        }
                        j1 -= j2;
                    }

                    arraylist.add(new FallingBlock(j, map1));
                    // Setting -1 forces the next broadcast through even if the empty count happens
                    // to match.
                    lastSentEmptyCount = -1;
                } else
                {
                    flag = false;
                }
            }
            catch(Exception exception)
            {
                Log.e("GE", exception.getMessage(), exception);
            }
        else
        if(map1.blockType == 2 && map1.emptyCellCount > 0)
        {
            ArrayList arraylist1 = new ArrayList();
            // On spawn-block maps, an empty cell next to an existing block is preferred. A fully
            // random cell is used only when no such cell exists.
            for(int j = 0; j < map1.width; j++)
            {
                for(int k = 0; k < map1.height; k++)
                {
                    if(map1.getBlock(j, k) != null)
                        continue;
                    if(map1.getBlock(j - 1, k) != null || map1.getBlock(j + 1, k) != null || map1.getBlock(j, k - 1) != null || map1.getBlock(j, k + 1) != null)
                        arraylist1.add(new Point(j, k));
                }

            }

            int l;
            int i1;
            if(arraylist1.size() <= 0)
            {
                l = Rng.gameRandom.nextInt(map1.width);
                i1 = Rng.gameRandom.nextInt(map1.height);
            } else
            {
                Point point = (Point)arraylist1.get(Rng.gameRandom.nextInt(arraylist1.size()));
                l = point.x;
                i1 = point.y;
            }
            Cell cell = new Cell(l, i1);
            cell.randomize(map1);
            cell.cooldown = 25;
            map1.setBlock(cell, l, i1);
        } else
        {
            flag = false;
        }
        if(flag)
        {
            spawnCountdown = spawnInterval;
            needsRedraw = true;
        }
        return flag;
    }

    public final void rebuildGroups()
    {
        ArrayList arraylist = groupPool;
        Board map1 = map;
        int i = 0;
        do
        {
            if(i >= map1.width)
                break;
            for(int i1 = 0; i1 < map1.height; i1++)
            {
                Cell cell1 = map1.getBlock(i, i1);
                if(cell1 != null)
                {
                    // Every cell starts unassigned (state 1), and non-endpoint cells lose their
                    // colour so that a path takes the colour of the endpoint it grows from.
                    if(cell1.type != 1)
                        cell1.level = 0;
                    cell1.groupStatus = 1;
                }
            }

            i++;
        } while(true);
        newGroups.clear();
        // group modes: 2 incomplete, 3 imperfect path, 4 perfect path, 5 collision
        for(int j = 0; j < map1.width; j++)
        {
            for(int j1 = 0; j1 < map1.height; j1++)
            {
                Cell cell = map1.blocks[j + j1 * map1.width];
                // Searches start only from settled endpoint cells (type 1) not yet claimed by an
                // earlier group.
                if(cell == null || cell.type != 1 || cell.groupStatus != 1 || cell.animating)
                    continue;
                ArrayList arraylist1 = newGroups;
                ArrayList arraylist2 = searchStack;
                arraylist2.clear();
                arraylist2.add(cell);
                BlockGroup blockgroup = arraylist.size() <= 0 ? new BlockGroup() : (BlockGroup)arraylist.remove(arraylist.size() - 1);
                blockgroup.reset();
                ArrayList arraylist3 = blockgroup.blocks;
                blockgroup.difficulty = cell.level;
                blockgroup.state = 4;
                arraylist3.clear();
                arraylist3.add(cell);
                blockgroup.score++;
                cell.groupStatus = 5;
                do
                {
                    if(arraylist2.size() <= 0)
                        break;
                    Cell cell2 = (Cell)arraylist2.get(arraylist2.size() - 1);
                    arraylist2.remove(arraylist2.size() - 1);
                    // Directions: 0 is row + 1, 1 is col + 1, 2 is row - 1 and 3 is col - 1. The
                    // opposite direction is (dir + 2) % 4.
                    byte dir = 0;
                    do
                    {
                        if(dir >= 4)
                            break;
                        if(cell2.sides[dir])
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
                            Cell neighbor = map1.getBlock(cell2.column + vx, cell2.row + vy);
                            // A connection into a moving cell, into an empty cell, or into a cell
                            // that does not connect back makes the path imperfect. It never
                            // downgrades a collision.
                            if(neighbor != null && neighbor.animating)
                            {
                                if(blockgroup.state != 5)
                                    blockgroup.state = 3;
                            } else
                            if(neighbor != null && neighbor.sides[oppositeDir])
                            {
                                if(neighbor.groupStatus == 1)
                                {
                                    neighbor.groupStatus = 4;
                                    // Reached endpoints are added to the group but not pushed, so
                                    // a search stops at each endpoint. A second colour marks the
                                    // group as a collision.
                                    if(neighbor.type == 1)
                                    {
                                        if(neighbor.level != cell.level)
                                            blockgroup.state = 5;
                                        blockgroup.score++;
                                        arraylist3.add(neighbor);
                                    } else
                                    {
                                        arraylist2.add(neighbor);
                                        arraylist3.add(neighbor);
                                    }
                                }
                            } else
                            if(blockgroup.state != 5)
                                blockgroup.state = 3;
                        }
                        dir++;
                    } while(true);
                } while(true);
                boolean flag = false;
                // A lone endpoint is not a group, and its state goes back to unassigned.
                if(arraylist3.size() <= 1)
                {
                    cell.groupStatus = 1;
                    flag = false;
                } else
                {
                    // A group qualifies when a perfect path has at least pathLimitPerfect
                    // endpoints, or an imperfect one has at least pathLimitNoneperfect on a map
                    // without gravity. Other groups stay on the board as incomplete or collision
                    // groups.
                    if(blockgroup.state == 4 && blockgroup.score >= map1.pathLimitPerfect || blockgroup.state == 3 && blockgroup.score >= map1.pathLimitNoneperfect && !map1.hasGravity)
                    {
                        if(blockgroup.state == 4)
                            blockgroup.state = 4;
                        else
                            blockgroup.state = 3;
                        arraylist1.add(blockgroup);
                        flag = true;
                    } else
                    {
                        if(blockgroup.state != 5)
                            blockgroup.state = 2;
                        flag = false;
                    }
                    for(int l1 = 0; l1 < arraylist3.size(); l1++)
                    {
                        Cell cell3 = (Cell)arraylist3.get(l1);
                        if(cell3.type != 1 && blockgroup.state != 5)
                            cell3.level = cell.level;
                        if(blockgroup.state == 5)
                            cell3.groupStatus = 2;
                        else
                        if(blockgroup.state == 3)
                            cell3.groupStatus = 4;
                        else
                        if(blockgroup.state == 4)
                            cell3.groupStatus = 5;
                        else
                        if(blockgroup.state == 2)
                            cell3.groupStatus = 3;
                        else
                            cell3.groupStatus = 1;
                    }

                }
                if(!flag)
                    arraylist.add(blockgroup);
            }

        }

        for(int k = 0; k < newGroups.size(); k++)
        {
            BlockGroup blockgroup1 = (BlockGroup)newGroups.get(k);
            // A new group with the same signature as an existing one keeps that group's remaining
            // countdown, so redrawing does not restart its timer.
            for(int k1 = 0; k1 < groups.size(); k1++)
            {
                BlockGroup blockgroup2 = (BlockGroup)groups.get(k1);
                blockgroup1.buildPath();
                blockgroup2.buildPath();
                boolean flag1;
                if(blockgroup2.pathBuilder.length() != blockgroup1.pathBuilder.length())
                    flag1 = false;
                else
                    flag1 = blockgroup2.pathBuilder.toString().equals(blockgroup1.pathBuilder.toString());
                if(flag1)
                {
                    Log.d("GE", "Group refound");
                    ((BlockGroup)newGroups.get(k)).maxSize = blockgroup2.maxSize;
                    arraylist.add(blockgroup2);
                }
            }

        }

        ArrayList arraylist4 = newGroups;
        // The lists are swapped rather than copied. The old list becomes the scratch list that is
        // cleared on the next rebuild.
        newGroups = groups;
        groups = arraylist4;
    }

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
     * True for GameOver (4) and ConnectionBroken (5).
     */
    public final synchronized boolean isOver()
    {
        int i;
        if(status != 4)
            if(status == 5)
                i = 1;
            else
                i = 0;
        else
            i = 1;
        return i != 0;
    }

    /**
     * Maps a touch in board units to a selection. It is ignored unless Playing, and also while the
     * peer of a state-8 connection does not run its game yet.
     */
    public final void selectCell(float f, float f1, boolean flag)
    {
        synchronized(this)
        {
            if(status != 3)
                return;
            if(connection != null && connection.getState() == 8 && connection.isConnected())
                return;
            TouchSelector touchselector = primary;
            if(!flag)
                touchselector = secondary;
            touchselector.block = null;
            touchselector.placed = false;
            touchselector.selected = true;
            // a touch outside the board but on the spawn button row asks for extra blocks
            if(!(f < 0.0F) && !(f1 < 0.0F) && !(f > (float)viewport.columns) && !(f1 > (float)viewport.rows) || !(minY <= f1) || !(f1 <= maxY))
            {
                int i = (int)f;
                int j = (int)f1;
                Cell cell = map.getBlock(i, j);
                if(cell == null)
                {
                    // An empty cell may be crossed by a falling block. The block is picked when
                    // the touch row minus one lies within one row below its priority.
                    float f2 = f1 - 1.0F;
                    int l = 0;
                    do
                    {
                        if(l >= fallingBlocks.size())
                            return;
                        FallingBlock fallingblock = (FallingBlock)fallingBlocks.get(l);
                        if(fallingblock.block.column == i && fallingblock.priority >= (double)f2 && (double)f2 >= fallingblock.priority - 1.0D)
                        {
                            touchselector.block = fallingblock.block;
                            return;
                        }
                        l++;
                    } while(true);
                }
                if(cell.locked)
                    return;
                cell.sideStates[3] = 24;
                Log.d("GE", (new StringBuilder("Selecting ")).append(i).append(":").append(j).append(" primary: ").append(flag).toString());
                touchselector.block = cell;
                needsRedraw = true;
                return;
            }
            // A press on the spawn button grants 4 free spawns and flashes for 25 ticks. The
            // selector is then deactivated so that lifting the finger releases nothing.
            if(minX <= f && f <= maxX)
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
     * Lifting a finger. For 2 s after the status leaves Playing, input is ignored so that a press
     * meant for play does not dismiss the end screen. After that, a lift resumes or finishes the
     * game instead.
     */
    public final synchronized void releaseCell(boolean flag)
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
        if(!flag)
            touchselector = secondary;
        TouchSelector touchselector1 = secondary;
        if(!flag)
            touchselector1 = primary;
        if(touchselector.block != null)
        {
            // If the other finger is down on empty space, the lift releases the cell three times
            // instead of once. A lift on empty space while the other finger holds a cell does the
            // same to that cell and marks it released.
            if(!touchselector.placed)
                if(!touchselector1.selected || touchselector1.block != null)
                    touchselector.block.rotate();
                else
                    for(int i = 0; i < 3; i++)
                        touchselector.block.rotate();

        } else
        if(touchselector1.selected)
        {
            if(touchselector1.block != null)
            {
                for(int j = 0; j < 3; j++)
                    touchselector1.block.rotate();

                touchselector1.placed = true;
            }
        }
        touchselector.block = null;
        touchselector.placed = false;
        touchselector.selected = false;
    }

    public final void startGame()
    {
        resetHistory();
        needsRedraw = true;
        // The spawn button is the one-unit square just right of the last column and below the last
        // row. These bounds feed the touch test in selectCell.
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

    public final void clearGroup(BlockGroup blockgroup)
    {
        ArrayList arraylist = fallingBlocks;
        ArrayList arraylist1 = particles;
        Board map1 = map;
        AchievementState achievementstate = achievements;
        bonusTimer = bonusPeriod;
        groupPool.add(blockgroup);
        float f = -1F;
        float f1 = -1F;
        float f2 = -1F;
        float f3 = -1F;
        int i = 0;
        ArrayList arraylist2;
        do
        {
            if(i >= blockgroup.blocks.size())
                break;
            Cell cell2 = (Cell)blockgroup.blocks.get(i);
            // Bounding box of the group's static cells, with -1 meaning none yet seen. Its centre
            // is the point the effects burst away from.
            if(cell2.visible)
                if(f < 0.0F)
                {
                    f3 = cell2.column;
                    f2 = cell2.row;
                    f1 = f2;
                    f = f3;
                } else
                {
                    f = Math.min(f, cell2.column);
                    f3 = Math.max(f3, cell2.column);
                    f1 = Math.min(f1, cell2.row);
                    f2 = Math.max(f2, cell2.row);
                }
            i++;
        } while(true);
        float f4 = (f3 + f) / 2.0F;
        float f5 = (f1 + f2) / 2.0F;
        boolean flag = false;
        if(map1.countEmpty() == 0)
            flag = true;
        arraylist2 = blockgroup.blocks;
        int j = 0;
        int k = 0;
        int l = 0;
        int i1 = 0;
        int j1 = 0;
        do
        {
            if(j1 >= arraylist2.size())
                break;
            Cell cell = (Cell)arraylist2.get(j1);
            if(cell.type == 1)
                l++;
            else
            if(cell.type == 5)
                i1++;
            else
            if(cell.type == 6)
                k++;
            // Cells are removed when static or when their column recycles. On a recycle-Off column
            // a moving cell stays in place and only loses its group.
            if(cell.visible || map1.recycleModes[cell.column] != 1)
            {
                Effect effect = new Effect();
                Effect effect1 = new Effect();
                effect1.kind = 7;
                effect.kind = cell.type;
                effect.color = ColorPalette.colorOf(cell.level);
                effect1.x = cell.column;
                effect.x = cell.column;
                effect1.y = cell.row;
                effect.y = cell.row;
                // Each removed cell emits a pair of effects flying away from the group centre,
                // with a constant 0.166 upward bias. The pair share rotations but spin in opposite
                // directions.
                double d = Math.atan2((float)cell.row - f5, (float)cell.column - f4);
                effect.vx = (float)(MathUtil.randomBetween(0.03F, 0.07F) * Math.cos(d));
                effect1.vx = (float)(MathUtil.randomBetween(0.03F, 0.07F) * Math.cos(d));
                effect.vy = (float)(Math.sin(d) * MathUtil.randomBetween(0.03F, 0.07F) + 0.166F);
                effect1.vy = (float)(Math.sin(d) * MathUtil.randomBetween(0.03F, 0.07F) + 0.166F);
                effect.spin = (float)((Rng.visualRandom.nextDouble() * 2D + 2D) / 50D);
                effect1.spin = -effect.spin;
                effect.rateC = MathUtil.randomBetween(0.2F, 7.2F);
                effect1.rateC = effect.rateC;
                effect.rateA = MathUtil.randomBetween(0.2F, 7.2F);
                effect1.rateA = effect.rateA;
                effect.rateB = MathUtil.randomBetween(0.2F, 7.2F);
                effect1.rateB = effect.rateB;
                arraylist1.add(0, effect1);
                arraylist1.add(effect);
                map1.setBlock(null, cell.column, cell.row);
                j++;
                if(!cell.visible)
                {
                    if(cell.type != 1)
                        cell.level = 0;
                    else
                    if(map1.recycleModes[cell.column] == 3)
                        cell.level = (byte)(1 + Rng.gameRandom.nextInt(map1.colorCount));
                    int k1 = ColorPalette.colorOf(cell.level);
                    cell.animation.startColor = cell.animation.blend();
                    cell.animation.endColor = k1;
                    cell.animation.duration = 0;
                    cell.animation.elapsed = 0;
                    cell.sideStates[0] = 12;
                    cell.sideStates[1] = 0;
                    cell.sideStates[2] = 0;
                    cell.sideStates[3] = 0;
                    cell.updateColor();
                    cell.groupStatus = 1;
                    FallingBlock fallingblock = new FallingBlock(cell);
                    int l1 = map1.height;
                    int i2 = cell.column;
                    int j2 = 0;
                    for(int k2 = 0; k2 < arraylist.size(); k2++)
                    {
                        FallingBlock fallingblock2 = (FallingBlock)arraylist.get(k2);
                        if(fallingblock2.block.column == i2)
                            j2++;
                    }

                    // Recycled cells re-enter above the board, one row higher for each block
                    // already falling in that column. With height 8 and two blocks falling in a
                    // column, a new cell starts at row 10.
                    fallingblock.priority = l1 + j2;
                    fallingBlocks.add(fallingblock);
                    lastSentEmptyCount = -1;
                }
            } else
            {
                cell.groupStatus = 1;
            }
            j1++;
        } while(true);
        Collections.sort(arraylist);
        int k3 = 0;
        int l2 = -1 + blockgroup.difficulty;
        // Points are endpoints times removed cells, doubled for a perfect path. For example, a
        // count of 3 with 4 cells removed gives 12, or 24 if perfect.
        int i3 = blockgroup.score * j;
        if(blockgroup.state == 4)
            i3 *= 2;
        // Colours are 1-based, so colour c uses slot c - 1. Clearing a colour already cleared this
        // round resets all colours and drops the bonus to 10.
        if(!rowCleared[l2])
        {
            rowCleared[l2] = true;
            bonus += i3;
            // the bonus pays out only once every colour has been cleared in a row
            int j3;
            for(j3 = 0; j3 < rowCleared.length && rowCleared[j3]; j3++);
            if(j3 >= rowCleared.length && map1.colorCount > 1)
            {
                if(connection != null)
                {
                    Log.d("GE", "Shuffling blocks on remote");
                    synchronized(connection)
                    {
                        connection.sendMessage(11006, null);
                    }
                }
                // Clearing every colour pays the accumulated bonus into the score, restarts the
                // round and starts the shuffle timer and cooldown. With a connection, it also asks
                // the remote side to shuffle.
                k3 = bonus;
                for(int j4 = 0; j4 < rowCleared.length; j4++)
                {
                    rowCleared[j4] = false;
                }

                timer = 0;
                cooldown = 100;
                System.arraycopy(rowLevel, 0, rowLevelCopy, 0, rowCleared.length);
                soundPlayer.play(11, 1);
                achievementstate.shuffles++;
                if(bonus >= achievementstate.minBonusScore)
                {
                    achievementstate.minBonusScore = bonus;
                    Log.d("GE", (new StringBuilder("Achievement: Min bonus score ")).append(bonus).toString());
                }
                // The elegant rescue needs a full board before the clear and a static cell in the
                // top row of the cleared group.
                if(flag && f2 >= -1 + map1.height)
                {
                    achievementstate.elegantRescue = true;
                    Log.d("GE", "Achievement: Elegant resuce");
                }
            }
        } else
        {
            for(int l3 = 0; l3 < rowCleared.length; l3++)
            {
                rowCleared[l3] = false;
            }

            bonus = 10;
            Log.d("GE", (new StringBuilder("Bonus reset to: ")).append(bonus).toString());
        }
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
        score = i3 + k3 + score;
        updateSpeedLevel();
        float af[] = new float[3];
        int i4 = ColorPalette.colorOf(blockgroup.difficulty);
        Color.RGBToHSV(Color.red(i4), Color.green(i4), Color.blue(i4), af);
        af[1] = af[1] * 0.5F;
        af[2] = af[2] * 1.5F;
        StringBuilder stringbuilder = new StringBuilder();
        // In a networked game the floating text shows the gain in tens of points since it was last
        // shown. A local game shows cells x count, x2 and the paid bonus.
        if(connection != null)
        {
            int k4;
            int l4;
            k4 = score / 10;
            l4 = lastShownScore;
            if(k4 > l4)
            {
                stringbuilder.append("=> ");
                stringbuilder.append(k4 - l4);
                lastShownScore = k4;
            }
        } else
        {
            stringbuilder.append(j);
            stringbuilder.append('x');
            stringbuilder.append(blockgroup.score);
            if(blockgroup.state == 4)
                stringbuilder.append("x2");
            if(k3 > 0)
            {
                stringbuilder.append(" + ");
                stringbuilder.append(k3);
            }
        }
        floatingTexts.add(new FloatingText(stringbuilder.toString(), Color.HSVToColor(af)));
        if(map1.countEmpty() == map1.countUnsettled())
        {
            achievementstate.cleanedMap = true;
            Log.d("GE", "Achievement: Cleaned map");
        }
        // l counts endpoint cells, i1 counts type-5 cells and k counts type-6 cells. These counts
        // drive the kiss, size and snake checks.
        if(blockgroup.blocks.size() == 2 && l == 2)
        {
            achievementstate.kisses++;
            Log.d("GE", "Achievement: Kiss");
        }
        if(l == 3)
        {
            achievementstate.triple = true;
            Log.d("GE", "Achievement: Triple");
            if(blockgroup.state == 4)
            {
                achievementstate.tripleSolid = true;
                Log.d("GE", "Achievement: Triple solid");
            }
        } else
        if(l == 4)
        {
            achievementstate.quadruple = true;
            Log.d("GE", "Achievement: Quadruple");
            if(blockgroup.state == 4)
            {
                achievementstate.quadrupleSolid = true;
                Log.d("GE", "Achievement: Quadruple solid");
            }
        } else
        if(l == 5)
        {
            achievementstate.quintuple = true;
            Log.d("GE", "Achievement: Quintuple");
            if(blockgroup.state == 4)
            {
                achievementstate.quintupleSolid = true;
                Log.d("GE", "Achievement: Quintuple solid");
            }
        } else
        if(l == 1 && blockgroup.state == 4 && i1 == 0 && k == 0)
        {
            Log.d("GE", "Achievement: Snake");
            achievementstate.snakes++;
        }
        if(blockgroup.blocks.size() >= 13)
        {
            achievementstate.mediumExplosion = true;
            Log.d("GE", "Achievement: Medium explosion");
        }
        if(blockgroup.blocks.size() >= 26)
        {
            achievementstate.largeExplosion = true;
            Log.d("GE", "Achievement: Large explosion");
        }
        trySpawn();
    }

    public final void broadcastState()
    {
        ArrayList arraylist = fallingBlocks;
        Board map1 = map;
        boolean flag = true;
        if(connection == null)
            return;
        long l = SystemClock.elapsedRealtime();
        int i = map1.emptyCellCount;
        if(status == 4)
            flag = false;
        if(i == lastSentEmptyCount && score == lastSentScore && lastSentRunning == flag)
            return;
        // at most one state message every 300 ms
        if(lastSendTime + 300L > l)
            return;
        lastSendTime = l;
        lastSentEmptyCount = i;
        lastSentScore = score;
        lastSentRunning = flag;
        DataStream datastream = replayStream;
        ((ByteArrayOutputStream)datastream.payload).reset();
        datastream.writeLong(sequenceNumber);
        // The sequence number rises on every send so the receiver can order messages.
        sequenceNumber = 1L + sequenceNumber;
        datastream.writeInt(lastSentEmptyCount);
        datastream.writeInt(lastSentScore);
        datastream.writeBoolean(lastSentRunning);
        datastream.writeByte(winState);
        datastream.writeInt(arraylist.size());
        for(int j = 0; j < arraylist.size(); j++)
        {
            FallingBlock fallingblock = (FallingBlock)arraylist.get(j);
            datastream.writeInt(fallingblock.block.column);
            try
            {
                ((DataOutputStream)datastream.io).writeFloat((float)fallingblock.priority);
            }
            catch(Exception exception) { }
        }

        for(int k = 0; k < map1.width; k++)
        {
            for(int k1 = 0; k1 < map1.height; k1++)
                datastream.writeBoolean(map1.hasBlock(k, k1));

        }

        // The final non-running message uses sendMessage under the connection lock. Running
        // updates go through sink only when one is set.
        if(!flag)
        {
            synchronized(connection)
            {
                connection.sendMessage(11002, ((ByteArrayOutputStream)datastream.payload).toByteArray());
            }
            return;
        }
        if(connection.sink != null)
            connection.sink.send(11002, ((ByteArrayOutputStream)datastream.payload).toByteArray());
    }

    public final void setStatus(int i)
    {
        status = i;
        if(i != 3)
            gameOverDeadline = System.nanoTime() + 2000000000L;
        if(status != 4)
            return;
        boolean flag;
        // winState 1 is a host win and 2 a client win. The local winner hears sound 7 and the
        // loser sound 9. Any side that did not lose gets jittered cells, and the win counter and
        // direction follow the winner.
        if(connection != null)
        {
            if(connection.isHost())
            {
                if(winState == 2)
                {
                    soundPlayer.play(7, 1);
                    flag = true;
                } else
                if(winState != 1)
                {
                    flag = true;
                } else
                {
                    soundPlayer.play(9, 1);
                    flag = false;
                }
            } else
            if(winState != 2)
            {
                if(winState == 1)
                    soundPlayer.play(7, 1);
                flag = true;
            } else
            {
                soundPlayer.play(9, 1);
                flag = false;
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
            flag = false;
        }
        if(flag)
        {
            for(int j = 0; j < map.width; j++)
            {
                for(int i1 = 0; i1 < map.height; i1++)
                {
                    Cell cell = map.getBlock(j, i1);
                    if(cell != null && !cell.locked)
                        cell.speed = Rng.visualRandom.nextFloat() * 13F * 2.0F - 13F;
                }

            }

        }
        if(connection != null)
            if(winState == 2)
                connection.direction = -1;
            else
            if(winState == 1)
                connection.direction = 1;
    }

    public final void updateSpeedLevel()
    {
        Board map1 = map;
        int j = map1.moves;
        int k = score + extraScore;
        int l = speedBoost;
        if(k != 0)
        {
            do
            {
                int i1 = map1.moves;
                int j1 = i1 + 1;
                BlockTypeInfo ablocktypeinfo[] = BlockTypes.all;
                if(j1 >= 25)
                    break;
                int k1 = ablocktypeinfo[j1].threshold;
                if(k1 > k)
                    break;
                map1.moves = j1;
                // speedBoost shifts only the gravity lookup and is capped at entry 24.
                int l1 = j1 + l;
                if(l1 >= 25)
                    l1 = 24;
                map1.gravity = ablocktypeinfo[l1].speed;
                i1 += 2;
                if(i1 < 25)
                {
                    map1.tileSize = k1;
                    map1.frameSize = ablocktypeinfo[i1].threshold;
                } else
                {
                    map1.speed = -1F;
                }
            } while(true);
        } else
        {
            map1.gravity = BlockTypes.all[l >= 25 ? 24 : l].speed;
        }
        if(map1.speed >= 0.0F)
            map1.speed = (float)(k - map1.tileSize) / (map1.frameSize - map1.tileSize);
        // Spawn interval is gravity times 50 ticks, and the bonus decays four times per spawn
        // interval.
        spawnInterval = (int)(map1.gravity * 50D);
        bonusPeriod = spawnInterval / 4;
        if(j != map1.moves)
            isAnimating = true;
    }

    public final void recordHistory()
    {
        float af[] = pendingHistory;
        float af1[] = levelHistory;
        float af2[] = ratioHistory;
        Board map1 = map;
        dropTimer = 10;
        for(int i = 0; i < 49; i++)
        {
            af2[i] = af2[1 + i];
            af1[i] = af1[1 + i];
            af[i] = af[1 + i];
        }

        af2[49] = af1[49] = 1.0F - ((float)map1.emptyCellCount - (float)fallingBlocks.size()) / (float)map1.countUnsettled();
        af[49] = 1.0F - ((float)pendingCount - (float)spawnQueue.size()) / (float)map1.countUnsettled();
    }

    public final void updateAmbientParticles()
    {
        Bounds viewport1 = viewport;
        ArrayList arraylist = ambientParticles;
        if(DebugFlags.animatedBackground)
        {
            while(arraylist.size() < 30) 
            {
                ColorParticle colorparticle = new ColorParticle();
                colorparticle.reset(viewport1, true);
                arraylist.add(colorparticle);
            }
            float f = Math.max(viewport1.top, viewport1.left);
            for(int i = 0; i < arraylist.size(); i++)
            {
                ColorParticle colorparticle1 = (ColorParticle)arraylist.get(i);
                if(colorparticle1.y + 2.0F < f || colorparticle1.x + 2.0F < viewport1.left || colorparticle1.x - 2.0F > viewport1.width)
                    colorparticle1.reset(viewport1, false);
                else
                    colorparticle1.advance(0.0F);
            }

        }
    }

    public static final int MAX_TIMER = 125;
    public int status;
    public boolean isEnded;
    public Bounds viewport;
    public byte winState;
    public int freeSpawns;
    public int timer;
    public int score;
    public boolean isFinished;
    public int playerRole;
    public boolean lastSentRunning;
    public DataStream replayStream;
    public NetworkConnection connection;
    public long gameOverDeadline;
    public long lastSendTime;
    public long sequenceNumber;
    public int lastSentScore;
    public int lastSentEmptyCount;
    public TouchSelector primary;
    public TouchSelector secondary;
    public int lastlevel;
    public boolean isAnimating;
    public float displayedLevel;
    public float displayedRatio;
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public float centerX;
    public float centerY;
    public touch.TouchBuffer stream;
    public long timestamp;
    public byte flashTimer;
    public int cooldown;
    public ArrayList particles;
    public ArrayList floatingTexts;
    public int dropTimer;
    public float ratioHistory[];
    public float levelHistory[];
    public int pendingCount;
    public float pendingHistory[];
    public Board map;
    public boolean needsUpdate;
    public boolean needsRedraw;
    public int gameOverCountdown;
    public ArrayList fallingBlocks;
    public int spawnInterval;
    public int spawnCountdown;
    public ArrayList spawnQueue;
    public ArrayList landedSpawns;
    public ArrayList groups;
    public ArrayList searchStack;
    public ArrayList newGroups;
    public ArrayList groupPool;
    public int[] scratchCounts;
    public boolean landedCells[][];
    public int bonus;
    public int bonusTimer;
    public int bonusPeriod;
    public int speedBoost;
    public int extraScore;
    public int lastShownScore;
    public byte rowLevelCopy[];
    public boolean rowCleared[];
    public byte rowLevel[];
    public ArrayList ambientParticles;
    public SoundPlayer soundPlayer;
    public AchievementState achievements;
    public VibrationHelper vibrator;

}
