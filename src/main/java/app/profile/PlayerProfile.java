package app.profile;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Objects;

import app.io.DataFile;
import app.io.DataStream;

/**
 * The handicap.dat data: the player's name, the name last used for a highscore, and the handicaps
 * against recent opponents, newest first. Binary layout: header string, name, its time, highscore
 * name, its time, entry count, then each entry as my id, opponent id, value.
 */
public final class PlayerProfile extends DataFile
{
	/**
	 * The header is checked before anything else is read, so a file in any other format is
	 * refused. Changing it would make every file written with the old header unreadable.
	 */
	static final String HEADER = "h4nd1c4pz7pipix_v001";
	/**
	 * This cap limits mergeFrom only; reading a file or adding to entries directly can exceed it.
	 */
	static final int MAX_ENTRIES = 20;

	public String name = "";
	public long lastModified;
	/**
	 * Starts null, unlike name.
	 */
	public String highscoreName;
	public long highscoreNameTime;
	public final ArrayList<HandicapEntry> entries = new ArrayList<>();

	public PlayerProfile()
	{
	}

	public PlayerProfile(DataStream stream) throws Exception
	{
		if (!HEADER.equals(stream.readString()))
			throw new Exception("Didn't start with: " + HEADER);
		// Longs and ints come straight from the underlying stream, strings through stream. This
		// order must match write exactly.
		DataInputStream in = (DataInputStream) stream.io;
		name = stream.readString();
		lastModified = in.readLong();
		highscoreName = stream.readString();
		highscoreNameTime = in.readLong();
		int size = in.readInt();
		for (int i = 0; i < size; i++)
			entries.add(new HandicapEntry(stream.readString(), stream.readString(), in.readInt()));
	}

	@Override
	public final void write(DataStream stream)
	{
		stream.writeString(HEADER);
		stream.writeString(name);
		stream.writeLong(lastModified);
		stream.writeString(highscoreName);
		stream.writeLong(highscoreNameTime);
		stream.writeInt(entries.size());
		for (HandicapEntry e : entries) {
			stream.writeString(e.myId);
			stream.writeString(e.opponentId);
			stream.writeInt(e.value);
		}
	}

	/** Position of the entry for this pair, or -1. */
	public final int indexOf(String myId, String opponentId)
	{
		for (int i = 0; i < entries.size(); i++) {
			HandicapEntry e = entries.get(i);
			if (e.myId.equals(myId) && e.opponentId.equals(opponentId))
				return i;
		}
		return -1;
	}

	/**
	 * Takes the other profile's names where they are newer, and its entries for pairs this one
	 * does not hold, after this one's own, up to 20.
	 */
	public final void mergeFrom(PlayerProfile other)
	{
		// Only a strictly newer time wins, so on equal times this profile keeps its own name.
		if (other.lastModified > lastModified) {
			name = other.name;
			lastModified = other.lastModified;
		}
		if (other.highscoreNameTime > highscoreNameTime) {
			highscoreName = other.highscoreName;
			highscoreNameTime = other.highscoreNameTime;
		}
		// For example, with 18 entries here and 5 new pairs in other, only the first 2 new pairs
		// are added.
		for (HandicapEntry e : other.entries) {
			if (entries.size() < MAX_ENTRIES && indexOf(e.myId, e.opponentId) < 0)
				entries.add(e);
		}
	}

	public final String describe()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Name: ").append(name).append(" (").append(lastModified).append(")\r\n");
		sb.append("Highscore name: ").append(highscoreName).append(" (").append(highscoreNameTime).append(")\r\n");
		for (HandicapEntry e : entries)
			sb.append(e.describe()).append("\r\n");
		return sb.toString();
	}

	@Override
	public final boolean equals(Object o)
	{
		if (!(o instanceof PlayerProfile))
			return false;
		PlayerProfile p = (PlayerProfile) o;
		// Entries are compared in order, so the same entries in another order count as different.
		return Objects.equals(name, p.name) && lastModified == p.lastModified
				&& Objects.equals(highscoreName, p.highscoreName) && highscoreNameTime == p.highscoreNameTime
				&& entries.equals(p.entries);
	}

	@Override
	public final int hashCode()
	{
		return Objects.hash(name, lastModified, highscoreName, highscoreNameTime, entries);
	}
}
