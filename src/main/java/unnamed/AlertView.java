/*
 * Shows a modal message box centred on the screen and reports which soft key the user chose. The
 * constructor wraps the message to the dialog width and sizes the box to fit it. If the wrapped
 * text is too tall, it swaps the lines for a ScrollableImageView, so paint draws one or the other.
 * The shared left and right soft keys of MainCanvas get this view as listener, with action 0 (Ok),
 * 1 (Yes) or 2 (No). onMenuAction hands that action to dialogListener, closes the dialog and then
 * signals dismissal. Pointer events and key codes -1/-2 reach the text area first, with screen
 * coordinates made relative to the dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AlertView extends UiView implements CommandListener {

    /**
     * Null in the default constructor, which leaves lines null so nothing is drawn inside the box.
     */
    public String message;
    /**
     * 2 gives a Yes/No pair on both soft keys; any other value gives a single Ok key. paint also
     * picks its fill and border colours from 0, 1 or 2, and uses white for anything else.
     */
    public int buttonType;    
    
  
    public Font2 font;
    
     public CommandListener2 dialogListener;      
     /**
      * Non-null only when the wrapped message is too tall to fit; lines is then null.
      */
     public ScrollableImageView textArea;
    /**
     * Both constructors set this to 0; the height sum and the footer strip in paint reserve this
     * many pixels at the bottom.
     */
    public int footerHeight;
    
    /**
     * Wrapped message lines; null when there is no message or when textArea takes over.
     */
    public String[] lines=null;
    /**
     * Translated defaults, replaced by any non-null label passed to the full constructor.
     */
    public String okLabel=  Localization.translate("Ok");
    public String yesLabel= Localization.translate("Yes");
    public String noLabel=  Localization.translate("No");
        
        /**
         * Builds an empty Ok-only dialog at the full 3/4 screen height.
         */
        public AlertView(){
            super();
            font = PlatformSettings.getInstance().boldFont;
            message=null;
            buttonType=0;            
            dialogListener=null;
            
            // w holds the dialog height, h the dialog width
            int w = MainCanvas.getInstance().screenHeight * 3 / 4;
            int h;
            h = MainCanvas.getInstance().screenWidth * 5 / 6;
            footerHeight=0;
           
            super.setSize(h,w);
            // Centring reads width and height, which setSize has just set, so the two calls must
            // stay in this order.
            super.setPosition(MainCanvas.getInstance().screenWidth/2- width/2, MainCanvas.getInstance().screenHeight/2- height/2);
          
            MainCanvas.getInstance().leftKey.action=0;
            MainCanvas.getInstance().leftKey.listener=this;
            MainCanvas.getInstance().leftKey.setLabel(okLabel);
            onLayout();
            
        }
        
        
        /**
         * Main constructor: binds the soft keys for buttonType, wraps the message, then sizes and
         * centres the box.
         */
        public AlertView(String message,int buttonType, String okLabel, String yesLabel, String noLabel, CommandListener2 dialogListener) {
            super();
            font = PlatformSettings.getInstance().boldFont;
            this.message=message;
            this.buttonType=buttonType;            
            this.dialogListener=dialogListener;
            
            int h = MainCanvas.getInstance().screenHeight * 3 / 4;
            int w = MainCanvas.getInstance().screenWidth * 5 / 6;
            int dialogHeight = h;
            footerHeight=0;
            
            // A null argument keeps the translated default label.
            if (okLabel!=null) this.okLabel=okLabel;
            if (yesLabel!=null) this.yesLabel=yesLabel;
            if (noLabel!=null) this.noLabel=noLabel;
            
            
            // Case 2 binds both keys (Yes = 1, No = 2); every other type binds only the left key
            // as Ok with action 0.
            switch(this.buttonType){
                default:
                    MainCanvas.getInstance().leftKey.action=0;
                    MainCanvas.getInstance().leftKey.listener=this;
                    MainCanvas.getInstance().leftKey.setLabel(this.okLabel);
                    
                    break;
                case 2:
                    MainCanvas.getInstance().leftKey.action=1;
                    MainCanvas.getInstance().leftKey.listener=this;
                    MainCanvas.getInstance().leftKey.setLabel(this.yesLabel);
                    
                    MainCanvas.getInstance().rightKey.action=2;
                    MainCanvas.getInstance().rightKey.listener=this;
                    MainCanvas.getInstance().rightKey.setLabel(this.noLabel);
                    
                    break;
            }
            // padding covers the 10-pixel inset on each side that paint draws; wpadding is extra
            // horizontal room. A 240-pixel-wide screen gives w = 200 and a wrap width of 172.
            int padding=20;
            int wpadding=8;
            if (message!=null){
                lines = TextWrapper.wrap(message, font, w-padding-wpadding);
                // Each line takes the font height plus a 4-pixel gap, with one more gap than
                // lines. Three 16-pixel lines need 48 + 16 = 64.
                int wh=((lines.length*font.getHeight())+(lines.length+1)*4);
                // text taller than the dialog allows: switch to a scrollable text area
                if ((wh+footerHeight+padding)>h){
                    dialogHeight=h;
                    // Placed at (14,14) in dialog coordinates, the same place paint starts plain
                    // text. Its height is the full dialog height minus padding, footer and 4
                    // pixels.
                    textArea= new ScrollableImageView(14, 14, w-padding-wpadding, dialogHeight-padding-footerHeight-4, message,null, PlatformSettings.getInstance().titleFont, 1, 1);
                    lines=null;
                }else{
                    // With wh = 64 and footer 0 the dialog is 84 pixels high, well under the 240
                    // cap on a 320-pixel screen.
                    dialogHeight=wh+footerHeight+padding;
                }
            }
            super.setSize(w,dialogHeight);
            super.setPosition(MainCanvas.getInstance().screenWidth/2- width/2, MainCanvas.getInstance().screenHeight/2- height/2);
            onLayout();
            
        }  
        
        
       
        
        public AlertView(String message,int buttonType,  CommandListener2 dialogListener) {
            this(message,buttonType,null,null,null,dialogListener);
        }
        
        /**
         * Saves the caller's clip and clips to the dialog. It then draws the frame, the inner box
         * inset 10 pixels, the footer strip and the border, and translates to the dialog origin
         * for the content. The translation and clip are undone at the end so that later drawing is
         * unaffected.
         */
        public void paint(Graphics g) {
            int prevClipx=g.getClipX();
            int prevClipx1=g.getClipY();
            int prevClipx2=g.getClipWidth();
            int prevClipx3=g.getClipHeight();
           
            g.clipRect(x,y,width,height);
            
            if (bgColor!=-1){
                g.setColor(bgColor);
                g.fillRect(x,y,width,height);
            }
            
            Painter.drawFrame(g,x,y,width,height);
            int mc=0xffffff;
            int brdcolor=0xffffff;
            switch(this.buttonType){
                case 0:
                    mc = 0xe7f1f9;
                    brdcolor = 0x4c96d4;
                    break;
                case 1:
                    mc = 0xffefe8;
                    brdcolor = 0xe89b88;
                    break;
                case 2:
                    mc = 0xf9f6e7;
                    brdcolor = 0xbead61;
                    break;
                    
            }
            g.setColor(mc);
            
            g.fillRect(this.x+10, y+10, width-20, height-20);
            g.setColor(0xf2f2f2);
            g.fillRect(this.x+10, y+height-10-footerHeight, width-20, footerHeight);
            g.setColor(0xcccccc);
            g.drawLine(this.x+10, y+height-10-footerHeight,this.x+width-10, y+height-10-footerHeight);
           
            g.setColor(brdcolor);
            g.drawRect(this.x+10,y+10,width-20,height-20);
            // From here, coordinates are relative to the dialog, matching the (14,14) origin of
            // the text area and ystart.
            g.translate(this.x, this.y);
            if (textArea==null){
            
                int ystart=14;
                g.setColor(0x000000);

                if (lines!=null){
                for (int i=0;i<lines.length;i++){
                    font.drawString(g, lines[i], width/2,ystart,  Graphics.TOP|Graphics.HCENTER);                
                    // Same step as the height formula in the constructor, so the lines fill
                    // exactly the height that was reserved.
                    ystart+=(font.getHeight()+4);
                }
                }
            }else{
                textArea.paint(g);
                
            }
            
            g.translate(-this.x, -this.y);
            g.setClip(prevClipx,prevClipx1,prevClipx2,prevClipx3);
            
        }
        
        /**
         * The result is reported before closeDialog and the dismissal after it, so the listener
         * sees the choice while the dialog is still open.
         */
        public void onMenuAction(Item item) {
            Log.log("uialertview componentAction");
            if (this.dialogListener!=null){
                this.dialogListener.onDialogResult(this, item.action);
            }
            MainCanvas.getInstance().closeDialog();
            
            if (this.dialogListener!=null){
                this.dialogListener.onDialogDismiss(this);
            }
            
        }
        
         /**
          * Dialog-relative coordinates go to the text area first; the base view only gets the
          * event if the text area does not consume it.
          */
         public final boolean pointerPressed(int x,int y){
           if (this.textArea!=null){
            if (this.textArea.pointerPressed(x-this.x,y-this.y)){
                return true;
            }
            }
            return super.pointerPressed(x,y);
            
        }
        
         public final boolean pointerReleased(int x,int y){
            if (this.textArea!=null){
            if (this.textArea.pointerReleased(x-this.x,y-this.y)){
                return true;
            }
            }
            return super.pointerReleased(x,y);

        }
        
         public final boolean pointerDragged(int x,int y){
            if (this.textArea!=null){
            if (this.textArea.pointerDragged(x-this.x,y-this.y)){
                return true;
            }
            }
            return super.pointerDragged(x,y);
            
        }
        
         /**
          * Sets the pressed flag of the matching soft key on release; onKeyPressed clears it again
          * before acting.
          */
         public void onKeyReleased(int code){
            if (code==-6){
                MainCanvas.getInstance().leftKey.pressed=true;
            }
            if (code==-7){
                MainCanvas.getInstance().rightKey.pressed=true;
            }
        }
        
        public void onKeyPressed(int code){
            
            switch(code){
                    case -7:
                        //'key right
                        MainCanvas.getInstance().rightKey.pressed=false;
                        // The right key acts only for Yes/No dialogs, the only type in which the
                        // constructor binds it to this view.
                        if (this.buttonType==2){
                               MainCanvas.getInstance().rightKey.press();
                               return;
                        }
                        break;
                    case -6:
                        //'key left
                        MainCanvas.getInstance().leftKey.pressed=false;
                        MainCanvas.getInstance().leftKey.press();                        
                        break;                    
                    // Handed to the text area when one exists; otherwise these codes do nothing
                    // here.
                    case -1:
                    case -2:
                         if (this.textArea!=null){
                          this.textArea.onKeyPressed(code);
                          return;
                         }
                         break;
                }
        }
    
}
