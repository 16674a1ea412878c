/*
 * Button widget that draws a prebuilt gradient background image, one for the normal state and one
 * for the pressed state, with centered text truncated to fit. setText runs relayout, which sizes
 * the button from the font plus padding and caps the width at the maximum kept in index (-1 means
 * no cap). relayout then truncates the text, rebuilds both images and calls the superclass
 * relayout. style chooses among three color sets; any other value uses the same colors as style 1.
 * textY is computed in setAnchor from the height at that moment, so it is current only if the
 * anchor is set after the last size change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextButton extends Widget
{
	private String text;
	private String displayText;
	private TextFont font;

	public int style;
	private Image normalImage=null;
	private Image focusImage=null;
	public int textY;

	public TextButton(String text,int maxWidth,int style)
	{
		active=true;

		font=PlatformConfig.getInstance().mediumFont;
		// -1 means no width cap; relayout reads this value.
		this.index=maxWidth;

		// Images built here are replaced when setText's relayout rebuilds them at the computed
		// size.
		setStyle(style);

		setText(text);
	}

	public TextButton(String text,int style)
	{
		this(text,-1,style);
	}

	public void relayout()
	{
		if(text==null)
        {
            displayText=null;
            super.setSize(0,0);
            return;
        }

        // compute natural width plus horizontal padding
        int padding=12;
        // Example: text 80 pixels wide gives 92; with a cap of 60 the width becomes 60 and the
        // text is truncated to 48 pixels.
        int calcWidth=font.stringWidth(text)+padding;

        // apply max width constraint if provided
        if(index==-1)
        {
            displayText=text;
        }
        else
        {
            if(calcWidth>index)
                calcWidth=index;

            // reduce available width by horizontal padding for truncation
            displayText=TextUtil.truncateText(text,font,calcWidth-padding);
        }

        // determine height: base text height plus vertical padding
        int calcHeight=(font.getHeight3()+8);

        // in size mode 1 enforce a minimum height of 36
        if(Settings.getInstance().sizeMode==1)
            calcHeight=Math.max(calcHeight,36);

        // apply size and rebuild the background images
        super.setSize(calcWidth,calcHeight);

        // Images are rebuilt after setSize because createBackground draws at the current width and
        // height.
        updateImages();

        super.relayout();
	}

	public void setAnchor(int x,int y)
	{
		super.setAnchor(x,y);
		// Centers the text vertically. Example: y 10, height 30, font height 14 gives 10 + 15 - 7
		// = 18.
		textY=y+height/2-font.getHeight3()/2;
	}

	public void setText(String text)
	{
		this.text=text;
		relayout();
	}

	public void setWidth(int width)
	{
		// Height and index stay unchanged, and the text is truncated to the full width with no
		// padding deducted, unlike in relayout.
		this.width=width;

		if(text!=null)
        {
            // truncate the displayed text to the new width
            displayText=TextUtil.truncateText(text,font,width);
        	updateImages();
            super.relayout();
        }
	}

	public Image createBackground(int col1,int col2,int col3,int col4,int col5,int col6)
	{
		 Image img=null;

        // Returns null when either dimension is zero or negative.
        if(width>0 && height>0)
        {
            img=Image.createImage(width,height);

            Graphics g=img.getGraphics();

            // Each pixel row is filled with its own color from gradientColors over col1 and col2;
            // the lines drawn afterwards overwrite rows 1, height-2 and height-1 and the outline.
            int[] colors=GraphicsUtil.gradientColors(col1,col2,height);

            for(int i=0;i<height;i++)
            {
                g.setColor(colors[i]);
                g.drawLine(0,i,width,i);
            }

            g.setColor(col4);
            g.drawLine(0,1,width,1);

            g.setColor(col5);
            g.drawLine(0,height-1,width,height-1);

            g.setColor(col3);
            g.drawRect(0,0,width-1,height-2);

            g.setColor(col6);
            g.drawLine(1,height-2,width-2,height-2);
        }

        return(img);
	}

	public void setStyle(int style) 
	{
        this.style=style;
        updateImages();
    }

    // rebuilds all theme dependent images
    private void updateImages()
    {
        // Style 1 and any unlisted style share the same colors.
        switch(style)
        {
            case 0:
                normalImage=createBackground(0xA4BACF,0x335D8B,0x13355A,0x7E9CBC,0x12416F,0x6D8FB3);
                focusImage=createBackground(0x6188B5,0x3E6591,0x13355A,0x51779F,0x7495B6,0x3B6798);
                break;

            case 1:
                normalImage=createBackground(0xF5F6F6,0xE4E4E3,0x999999,0xFFFFFF,0xD4D6DB,0x888888);
                focusImage=createBackground(0xDDDDDD,0xDDDDDD,0x999999,0xDDDDDD,0xD4D6DB,0xDDDDDD);
                break;

            case 2:
                normalImage=createBackground(0x75AE5C,0x67A54B,0x3B6E22,0x98C286,0xB4BCCB,0x2C5115);
                focusImage=createBackground(0x609946,0x609946,0x3B6E22,0x609946,0x2C5115,0x609946);
                break;

            default:
                normalImage=createBackground(0xF5F6F6,0xE4E4E3,0x999999,0xFFFFFF,0xD4D6DB,0x888888);
                focusImage=createBackground(0xDDDDDD,0xDDDDDD,0x999999,0xDDDDDD,0xD4D6DB,0xDDDDDD);
                break;
        }
    }

	public void paint(Graphics g)
	{
		if(!visible)
            return;

        int ofsX=0;
        int ofsY=0;

        // A missing image is rebuilt instead of drawn, so that frame shows no background; pressed
        // text shifts one pixel right and down.
        if(pressed)
        {
            if(focusImage==null)
                updateImages();
            else
                g.drawImage(focusImage,x,y,Graphics.TOP|Graphics.LEFT);

            ofsX=1;
            ofsY=1;
        }
        else
        {
            if(normalImage==null)
                updateImages();
            else
            	g.drawImage(normalImage,x,y,Graphics.TOP|Graphics.LEFT);
        }

        if(highlighted)
        {
            switch(style)
            {
                case 0:
                    g.setColor(0x84A1BF);
                    break;

                case 1:
                    g.setColor(0x333333);
                    break;

                case 2:
                    g.setColor(0xF8B433);
                    break;

                default:
                    g.setColor(0x333333);
                    break;
            }

            // Underline from x+3 to x+width-4 at y+height-4.
            g.drawLine(x+3,y+3+height-7,x+3+width-7,y+3+height-7);
        }

        switch(style)
        {
            case 0:
                g.setColor(0xFFFFFF);
                break;

            case 1:
                g.setColor(0x333333);
                break;

            case 2:
                g.setColor(0xFFFFCC);
                break;

            default:
                g.setColor(0x333333);
                break;
        }

        // Text is centered horizontally on the button.
        font.drawString(g,displayText,x+width/2+ofsX,textY+ofsY,Graphics.HCENTER|Graphics.TOP);
   	}
}
