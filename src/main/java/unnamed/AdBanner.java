/*
 * Draws a bordered box that shows either one image centered in it or wrapped headline, body and
 * footer text stacked from the top, with placeholder text when none of the three is set. relayout
 * wraps the text to the current width and sets only the height. setAnchor places the image from
 * that size, and paint draws from the stored lines and position. The width must therefore be set
 * before relayout, and relayout must run before setAnchor and paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AdBanner extends Widget{
	public Image image;
	public String headline;
	public String body;
	public String footer;
	public String caption;
	
	private String[] headlineLines;
	private String[] bodyLines;
	private String[] footerLines;
	
	public TextFont headlineFont = PlatformConfig.getInstance().mediumFont;
	public TextFont bodyFont = PlatformConfig.getInstance().mediumFont;
	
	public int bodyColor = 0x000000;
	public int headlineColor = 0x2200c1;
	public int footerColor = 0x75ae5c;
	public int backgroundColor = 0xffffff;
	
	private int imageX, imageY;

	public AdBanner(){
		super();
		setActive(true);
		// Starts at zero size; the owner has to supply a width before relayout, which fills in
		// only the height.
		super.setSize(0,0);
	}
	
	public final void setAnchor(int x, int y){
		super.setAnchor(x,y);
		
		if(image!=null){
			// Centers the image in the current box, e.g. width 100 and an image 60 wide put it 20
			// pixels in from x.
			imageX = x+width/2-image.getWidth()/2;
			imageY = y+height/2-image.getHeight()/2;
		}
	}
	
	public final void setSize(int w, int h){
		super.setSize(w,h);
	}
	public final void relayout(){
		
		int h = 0;
		if(image!=null){
			h+=image.getHeight()+4;
		}
		else{
			// placeholder text when no ad content is set
			if(headline==null && body==null && footer==null){
				// Text wraps 4 pixels narrower than the box, which leaves the 2-pixel inset that
				// paint uses on each side.
				headlineLines = TextUtil.wrapText("[AD]", headlineFont, width-4);
				bodyLines = TextUtil.wrapText(Localizer.translate("See your ad here \u00bb"), bodyFont, width-4);
			}
			else{
				headlineLines = TextUtil.wrapText(headline, headlineFont, width-4);
				bodyLines = TextUtil.wrapText(body, bodyFont, width-4);
				footerLines = TextUtil.wrapText(footer, bodyFont, width-4);
			}
			
			// Top inset; each wrapped line then adds its font height plus a 2-pixel gap, so one
			// headline line and two body lines of height 10 give 2+12+24 = 38.
			h+=2;
			
			if(headlineLines!=null){
				h+=
					(headlineFont.getHeight3()*headlineLines.length)+
					(2*headlineLines.length);
			}
			if(bodyLines!=null){
				h+=
					(bodyFont.getHeight3()*bodyLines.length)+
					(2*bodyLines.length);
			}
			if(footerLines!=null){
				h+=
					(bodyFont.getHeight3()*footerLines.length)+
					(2*footerLines.length);
			}			
		}
		super.setSize(width,h);
		super.relayout();
	}
	
	public final void paint(Graphics g){
		if(!visible)
			return;
		
		// Clipping to the widget keeps long lines or a large image from painting outside it.
		g.setClip(x,y,width,height);
		
		g.setColor(backgroundColor);
		g.fillRect(x,y,width,height);
		
		if(image!=null){
			g.drawImage(image,imageX,imageY,Graphics.TOP|Graphics.LEFT);
		}
		else{
			int y = this.y+2;
			int x = this.x+2;
			
			if(headlineLines!=null){
				g.setColor(headlineColor);
				for(int i=0; i<headlineLines.length; i++){
					headlineFont.drawString(
						g,
						headlineLines[i],
						x,y,
						Graphics.TOP|Graphics.LEFT
					);
					y+=headlineFont.getHeight3()+2;
				}
			}
			if(bodyLines!=null){
				g.setColor(bodyColor);
				for(int i=0; i<bodyLines.length; i++){
					bodyFont.drawString(
						g,
						bodyLines[i],
						x,y,
						Graphics.TOP|Graphics.LEFT
					);
					y+=bodyFont.getHeight3()+2;
				}				
			}
			if(footerLines!=null){
				g.setColor(footerColor);
				for(int i=0; i<footerLines.length; i++){
					bodyFont.drawString(
						g,
						footerLines[i],
						x,y,
						Graphics.TOP|Graphics.LEFT
					);
					y+=bodyFont.getHeight3()+2;
				}				
			}
			
		}
		g.setColor(0x154572);
		g.drawRect(this.x,this.y,width-1,height-1);
		
		
		if(pressed){
			// Drawn last, so the translucent tile shades the content and the border together.
			GraphicsUtil.drawLightShade(g,x,y,width,height);
		}

	}
}
