/*
 * An immutable record of one pair of ids and a handicap value, with equality over all three fields
 * so that lists of entries compare element by element.
 */
package app.profile;

/**
 * The handicap last played between this player (myId) and an opponent, from this player's side.
 */
public final class HandicapEntry
{
	public final String myId;
	public final String opponentId;
	public final int value;

	public HandicapEntry(String myId, String opponentId, int value)
	{
		this.myId = myId;
		this.opponentId = opponentId;
		this.value = value;
	}

	public final String describe()
	{
		return myId + " vs " + opponentId + ": " + value;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (!(o instanceof HandicapEntry))
			return false;
		HandicapEntry e = (HandicapEntry) o;
		return myId.equals(e.myId) && opponentId.equals(e.opponentId) && value == e.value;
	}

	@Override
	public final int hashCode()
	{
		// Both ids must be non-null, since equals and hashCode call methods on them.
		return (myId.hashCode() * 31 + opponentId.hashCode()) * 31 + value;
	}
}
