/*
 * Holds a label with an integer rank; note stays null until assigned.
 */
package app.ui;

public final class LabeledValue
{
	public String label;
	public int rank;
	public String note = null;

	public LabeledValue(String label, int rank)
	{
		this.label = label;
		this.rank = rank;
	}
}
