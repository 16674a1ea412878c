/*
 * Shows an image centered in a tile, optionally with a caption wrapped under it, a spinner while
 * loading, and an error icon in place of a null image or one whose layout throws. relayout sizes
 * the tile from the image and caption. layoutContent centers both inside the current box and
 * reruns on every move through setAnchor, and paint draws from those positions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhotoItem extends Widget{
	public String title;
	public String subtitle;
	public String key;
	public Image image;
	
	private String text = null;
	private String[] lines = null;
	
	public TextFont font;
	
	private boolean loading = false;
	private Animator spinner = null;
	
	private int imageY, imageX, linesY, linesX;

	public PhotoItem(String key, String title, String subtitle, String text, Image image){
		super();
		this.key=key;
		this.title=title;
		this.subtitle=subtitle;
		this.text = text;
		// The font is set before setImage because relayout wraps the caption with it.
		font = PlatformConfig.getInstance().mediumFont;
		setActive(true);
		setImage(image,true);
	}
	public PhotoItem(String key, String title, String subtitle, Image image){
		this(key,title,subtitle,null,image);
	}
	public PhotoItem(String title, Image image){
		this(null,title,title,null,image);
	}	
	public PhotoItem(Image image){
		this(null,null,null,image);
	}
	
	public final void paint(Graphics g){
		
		if(!visible)
			return;
		
		if(text==null && image!=null){
			g.drawImage(image,imageX,imageY,Graphics.TOP|Graphics.LEFT);
			
		}
		else if(text!=null && image!=null){
			g.drawImage(image,imageX,imageY,Graphics.TOP|Graphics.LEFT);
			
			g.setColor(0x576b95);
			int y = linesY;
			for(int i=0; i<lines.length; i++){
				font.drawString(
					g,lines[i],
					linesX,y,
					Graphics.TOP|Graphics.HCENTER
				);
				y+=font.getHeight3()+2;
			}
		}

		if(loading){
			// The spinner is anchored relative to the tile, so the origin moves to the tile while
			// it paints and moves back afterwards.
			g.translate(x,y);
			spinner.tick();
			spinner.paint(g);
			g.translate(-x,-y);
		}
		if(pressed){
			GraphicsUtil.drawLightShade(g,x,y,width,height);
		}
		if(highlighted){
			g.setColor(0x154572);
			g.drawRect(x,y,width-1,height-1);
		}
	}
	
	public final void setLoading(boolean loading){
		this.loading = loading;
		
		if(this.loading){
			// With the image dropped, paint shows only the spinner; setImage later turns loading
			// off.
			image=null;
			spinner = new Animator(
				new FrameStrip(
					Image.createImage(Icons.getImage(Icons.spinnerId)),
					16,11
				)
			);
			// Centering uses the current size, so the tile should be sized before loading starts.
			spinner.setAnchor(
				width/2-spinner.width/2,
				height/2-spinner.height/2
			);
			spinner.startTimer();
		}
		else{
			spinner = null;
		}
	}
	
	public final void setSize(int w, int h){
		super.setSize(w,h);
	}
	
	public final void setAnchor(int dx, int dy){
		super.setAnchor(dx,dy);
		
		layoutContent();
	}
	
	public final void layoutContent(){
		if(text==null && image!=null){
			imageY = y+height/2-image.getHeight()/2;
			imageX = x+width/2-image.getWidth()/2;
		}
		else if(text!=null && image!=null){
			// image and text lines are centered vertically as one block
			int centeredTopOrigin = 
				y+(height-
				(image.getHeight()+
				(lines.length*font.getHeight3())+
				(lines.length*2)))/2;
				
			// With height 150, an 80-pixel image and two 12-pixel lines, the block is 108 high, so
			// it starts 21 pixels below y.
			imageY = centeredTopOrigin;
			imageX = x+width/2-image.getWidth()/2;
			linesY = centeredTopOrigin+image.getHeight()+2;
			linesX = x+width/2;
		}
	}
	
	public final void setImage(Image image, boolean relayout){
		loading=false;
		
		// A null image is replaced by the error icon and then laid out like any other image.
		if(image==null){
			this.image = Icons.getImage(Icons.errorId);
			
			if(relayout)
				relayout();
			else
				layoutContent();
			return;
		}

		try{
			this.image=image;
			
			if(relayout)
				relayout();
			else
				layoutContent();
		}
		catch(Throwable t){
			// Any Throwable during layout falls back to the error icon and runs the layout again.
			t.printStackTrace();
			this.image = Icons.getImage(Icons.errorId);
			
			if(relayout)
				relayout();
			else
				layoutContent();
		}
	}
	
	public final void relayout(){
		if(image!=null){
			int h = 0;
			int w = image.getWidth();
			h+=image.getHeight()+8;
			
			// The caption wraps to the image width, so it is never wider than the image.
			lines = TextUtil.wrapText(text,font,w);
			
			if(lines!=null)
				h+=lines.length*(font.getHeight3()+2);
				
			// Adds 4 pixels on each side; a 100 by 80 image with two 12-pixel lines gives a 108 by
			// 116 tile.
			super.setSize(w+8,h);
			super.relayout();
		}		
	}
	public final void setText(String text){
		this.text = text;
		relayout();
	}

}
