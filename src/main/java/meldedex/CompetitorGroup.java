package meldedex;

/**
 * The pilots of one group in one round, in pilot-list order.
 */
public class CompetitorGroup
{
	private Competition competition;
	private int group;
	private int round;

	public CompetitorGroup(Competition competition, int group, int round)
	{
		this.competition = competition;
		this.group = group;
		this.round = round;
	}

	/**
	 * Returns the index-th pilot of the group, or null past the last one or for a negative index.
	 */
	public Competitor GetCompetitor(int index)
	{
		for (int i = 0; i < competition.getCompetitorCount(); i++)
		{
			Competitor comp = competition.getCompetitor(i);
			if ((comp.getGroup(round) == group) && (index-- == 0)) return comp;
		}
		return null;
	}
}
