/*
 * Single-line text widget drawn top-left in one color. relayout sizes it to the smaller of the
 * text width and the maximum kept in index, truncating the text to fit. setMaxWidth only stores
 * the new cap, so it takes effect at the next setText or relayout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget
{
	private String text,displayText;
	private int color;
	private TextFont font;

	public TextLabel(String text,int maxWidth,TextFont font,int color)
	{
		this.index=maxWidth;
		this.font=font;
		this.color=color;
		setText(text);
	}

	public void setMaxWidth(int maxWidth)
	{
		this.index=maxWidth;
	}

	public void paint(Graphics g)
	{
		if(!visible)
			return;

		g.setColor(color);

		font.drawString(g,displayText,x,y,Graphics.TOP|Graphics.LEFT);
	}

	public void setText(String text)
	{
		this.text=text;
		relayout();
	}

	public void relayout()
	{
		if(text==null)
		{
			displayText=null;
			super.setSize(0,0);
			return;
		}

		//get the total width of the text
		int totalWidth=font.stringWidth(text);

		//get the actual width for the size cap
		int actualWidth=Math.min(index,totalWidth);

		displayText=TextUtil.truncateText(text,font,actualWidth);

		super.setSize(actualWidth,font.getHeight3());

		super.relayout();
	}
}
