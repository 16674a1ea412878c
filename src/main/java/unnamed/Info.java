/*
 * Plain holder of four public text fields, with no behavior.
 */
package unnamed;

public final class Info
{
	public String title;
	public String subtitle;
	public String detail;
	public String footer;
}
