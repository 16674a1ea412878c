/*
 * Pairs a text label with an integer value, which defaults to zero.
 */
package unnamed;

public class Option
{
	public String label=null;
	public int value=0;

	public Option()
	{
	}

	public Option(String label)
	{
		this(label,0);
	}

	public Option(String label,int value)
	{
		this.label=label;
		this.value=value;
	}
}
