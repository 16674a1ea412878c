/*
 * Lays out and draws one list row: an optional icon on the left, then a title, subtitle and
 * description stacked top to bottom, with border, highlight and pressed states. The constructor
 * keeps the requested row width in index. relayout fits the text to that width, sets the height
 * and computes every position. setAnchor recomputes the positions when the row moves, and paint
 * only reads the stored values. A lone title or a lone description is centered vertically instead
 * of stacked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListItem2 extends Widget {
	public Image icon;
	public Image selectedIcon;
	public String title;
	public String subtitle;
	public String description;
	public String[] descriptionLines;

	public int borderColor;
	public int selectedBorderColor;
	public int backgroundColor;
	public int titleColor;
	public int subtitleColor;
	public int descriptionColor;
	
	public int iconPadding = 2;
	public int iconGap = 4;
	public int lineGap = 2;
	public int padding = 6;
	
	public boolean wrapDescription=true;
	
	public TextFont titleFont;
	public TextFont subtitleFont;
	public TextFont descriptionFont;
	
	public int iconX, iconY;
	public int textX;
	public int titleOffset;
	// 0: left-aligned title, 1: centered title
	public int titleAlign;
	public int titleY, subtitleY, descriptionY;

	public ListItem2(Image icon, String title, String subtitle, String description, int width) {
		super();
		active = true;
		this.wrapDescription=true;
	
		this.icon = icon;
		this.description = description;
		this.title = title;
		this.subtitle = subtitle;
		this.index = width;
		this.titleFont = PlatformConfig.getInstance().mediumFont;
		this.subtitleFont = PlatformConfig.getInstance().smallFont;
		this.descriptionFont= PlatformConfig.getInstance().smallFont;

		this.borderColor = 0xdae1e8;
		this.selectedBorderColor = 0x154572;
		this.backgroundColor = 0xffffff;
		this.titleColor = 0x154572;
		this.subtitleColor = 0;
		this.descriptionColor = 0;
		titleOffset = 0;
		titleAlign = 0;
		
		// Laying out at once gives the row a height before any parent places it.
		relayout();
	}
	public ListItem2(Image icon, String title, String subtitle, int width) {
		this(icon, title, subtitle, null, width);
	}
	
	/**
	 * Builds an image that fits just inside the 1-pixel border, one horizontal line per pixel row
	 * blending from startColor to stopColor. The row must already be laid out, and its height must
	 * exceed 4 because gradientColors needs more than two entries.
	 */
	public final Image createGradientImage(int startColor, int stopColor){
		Image img = Image.createImage(width-2,height-2);
		Graphics g = img.getGraphics();
		int[] colors = GraphicsUtil.gradientColors(startColor,stopColor,height-2);
		for(int i=0; i< height-2; i++){
			g.setColor(colors[i]);
			g.drawLine(0,i,width-2,i);
		}
		return img;
	} 
	
	/**
	 * Repeats the position half of relayout for the new origin and reuses the height and
	 * description lines computed there, so relayout must have run first.
	 */
	public void setAnchor(int dx, int dy) {
		super.setAnchor(dx, dy);
		textX = dx + padding;
		
		if(icon!=null){
			iconX = dx + iconGap;
			iconY = dy + height / 2 - icon.getHeight() / 2;
			// Text starts after the left padding, the icon width and one gap.
			textX += icon.getWidth() + iconGap;
		}
		int yPos = dy;
		if(title!=null){
			titleY = yPos + lineGap;
			yPos += lineGap + titleFont.getHeight();
		}
		if(subtitle!=null){
			subtitleY = yPos + lineGap;
			yPos += lineGap + subtitleFont.getHeight();
		}
		if(descriptionLines!=null){
			descriptionY = yPos + lineGap;
			yPos += lineGap + descriptionFont.getHeight();
		}
		// A title with nothing below it sits in the vertical middle of the row.
		if(title!=null && subtitle==null && descriptionLines==null)
			titleY = dy + height / 2 - titleFont.getHeight() / 2;
		
		if(descriptionLines!=null && title==null && subtitle==null){
			// A description shown alone is centered as one block; two lines of height 12 with gap
			// 2 span 26, so in a 46-pixel row the block starts 10 pixels down.
			int totalHeight = descriptionFont.getHeight()*descriptionLines.length+(lineGap*(descriptionLines.length-1));
			descriptionY = dy + height/2 - totalHeight/2;
		}
	}
	
	public void relayout(){
		textX = x + padding;
		int iconWidth =0;
		int iconHeight = 0;
		if(icon!=null){
			iconWidth = icon.getWidth();
			// The icon keeps iconPadding above and below it, so a tall icon can make the row
			// taller than its text.
			iconHeight = icon.getHeight() + (iconPadding * 2);
			textX += iconWidth + iconGap;
		}
		
		int textHeight =0;
		
		if(title!=null)
			textHeight+=titleFont.getHeight()+lineGap;
		if(subtitle!=null)
			textHeight+=subtitleFont.getHeight()+lineGap;
			

		// The available width is the row width minus the text indent and the right padding: width
		// 240 with padding 6, a 32-pixel icon and gap 4 leaves 240-42-6 = 192.
		if(wrapDescription)
			descriptionLines = TextUtil.wrapText(description, descriptionFont, index-(textX-x)-padding);
		else{
			String truncatedDescription = TextUtil.truncateText(description, descriptionFont, index-(textX-x)-padding);
			// If truncation yields null, no description lines are kept.
			if(truncatedDescription!=null)
				descriptionLines =new String[]{ truncatedDescription };
			else
				descriptionLines = null;
		}
		if(descriptionLines!=null){
			textHeight += (descriptionFont.getHeight()*descriptionLines.length)+(lineGap*descriptionLines.length);
		}
		
		if(textHeight>0)
			textHeight+=lineGap;
		
		int h;
		// pageSize 1 gives a minimum height of 46, any other value 26; a title of height 16 alone
		// gives 16+2+2 = 20, so the row becomes 26 or 46 high.
		int layoutMode = Settings.getInstance().pageSize;
		if(layoutMode==1){
			h = Math.max(textHeight, 46);
		}
		else{
			h = Math.max(textHeight, 26);
		}
		
		super.setSize(index, Math.max(iconHeight, h));
		
		if(icon!=null){
			iconX = x + iconGap;
			iconY = y + height / 2 - icon.getHeight() / 2;
		}
		
		int yPos = y;
		if(title!=null){
			// The title field, and the subtitle field below, are overwritten with text cut to the
			// width computed above.
			title = TextUtil.truncateText(title, titleFont, width-(textX-x)-padding);
			titleY = yPos + lineGap;
			yPos += lineGap + titleFont.getHeight();
			if(titleAlign==0)
				titleOffset = 0;
			else if(titleAlign==1){
				int titlewidth = titleFont.stringWidth(title);
				// The offset centers the title in the text area: a 192-pixel area and a title 100
				// wide give 96-50 = 46.
				titleOffset = ((width-(textX-x)-padding)/2)-titlewidth/2;
			}
		}
		if(subtitle!=null){
			subtitle = TextUtil.truncateText(subtitle, subtitleFont, width-(textX-x)-padding);
			subtitleY = yPos + lineGap;
			yPos += lineGap + subtitleFont.getHeight();			
		}
		if(descriptionLines!=null){
			descriptionY = yPos + lineGap;
			yPos += lineGap + descriptionFont.getHeight();	
		}
		if(title!=null && subtitle==null && descriptionLines==null)
			titleY = y + height / 2 - titleFont.getHeight() / 2;
		
		if(descriptionLines!=null && title==null && subtitle==null){
			int totalHeight = descriptionFont.getHeight()*descriptionLines.length+(lineGap*(descriptionLines.length-1));
			descriptionY = y + height/2 - totalHeight/2;
		}
		
		super.relayout();
	}
	
	public void paint(Graphics g) {
		if(!this.visible)
			return;
		
		int currentTitleColor = titleColor;
		int currentSubtitleColor = subtitleColor;
		int currentDescriptionColor = descriptionColor;
		
		if(highlighted){
			// The selected image fills the area inside the border and all text switches to white;
			// images from createGradientImage have exactly that size.
			if(selectedIcon!=null){
				g.drawImage(selectedIcon,x+1,y+1,Graphics.TOP|Graphics.LEFT);
				currentTitleColor = 0xffffff;
				currentSubtitleColor = 0xffffff;
				currentDescriptionColor = 0xffffff;
			}
			else{
				g.setColor(0xe7f1f9);
				g.fillRect(x+1,y+1,width-2,height-2);
			}
		}
		else{
			g.setColor(backgroundColor); 
			g.fillRect(x,y,width,height);
		}

		if(icon!=null){
			g.drawImage(icon, iconX, iconY,Graphics.TOP|Graphics.LEFT);
		}
		if(title!=null){
			g.setColor(currentTitleColor);
			titleFont.drawString(g, title, textX+titleOffset, titleY,Graphics.TOP|Graphics.LEFT);
		}
		if(subtitle!=null){
			g.setColor(currentSubtitleColor);
			subtitleFont.drawString(g, subtitle, textX, subtitleY,Graphics.TOP|Graphics.LEFT);
		}	
		if(descriptionLines!=null){
			g.setColor(currentDescriptionColor);
			int yPos = descriptionY;
			for(int i=0; i<descriptionLines.length; i++){
				// only lines inside the visible clip are drawn
				if(yPos>=clipY && yPos < clipY+clipHeight)
					descriptionFont.drawString(g, descriptionLines[i], textX, yPos,Graphics.TOP|Graphics.LEFT);
				// The position advances even for skipped lines, so the visible lines keep their
				// laid-out places.
				yPos+=descriptionFont.getHeight()+lineGap;
			}
		}
		if(highlighted)
			g.setColor(selectedBorderColor);
		else
			g.setColor(borderColor);
			
		g.drawRect(x, y, width - 1, height - 1);
		
		if(pressed){
			GraphicsUtil.drawLightShade(g,x,y,width,height);
		}
	}

	
	/**
	 * Drops the row's references to its images, strings and fonts before the parent's own cleanup.
	 */
	public final void clearListener(){
		icon = null;
		selectedIcon = null;
		title = null;
		subtitle = null;
		description = null;
		descriptionLines = null;
		
		titleFont = null;
		subtitleFont = null;
		descriptionFont = null;
		
		super.clearListener();
	}
}
