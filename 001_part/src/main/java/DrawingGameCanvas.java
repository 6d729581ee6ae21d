/*
 * Draws a circle and chords joining the point at each stepped angle theta to the point at theta
 * times a random multiplier, with all trigonometry in 16.16 fixed point. Each repaint picks a new
 * multiplier and colour. The three-argument paint then wraps the multiplied angle with getATheta,
 * and sin and cos fold each angle into the first quadrant.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class DrawingGameCanvas extends Canvas{

   
    private int diameter;//diameter of the circle 
    private int radius;//radius of the circle
    private int startX;//start position of the circle from left
    private int startY;//start position of circle from top
    private Display display; 
    private int step = 5;
    private Random r = new Random();
    private static final int PI = 205887;//3.14159 in 16.16 fixed point
    private static int TWO_PI = 2*PI;
    private static final int PI_OVER_2 = 102943;
    private static final int THREE_PI_OVER_2= 308830;
    public DrawingGameCanvas(Display display){
        this.display = display;
        // Reserves 10 pixels of height and keeps the diameter even: for 176 by 208, min(176, 198)
        // = 176 becomes 175, then 174, so radius 87, startX 1 and startY 12.
        diameter = Math.min(getWidth(), getHeight()-10);
        diameter--;
        if(diameter%2 == 1){
            diameter--;
        }
        radius = diameter/2;
        startX = (getWidth()-diameter)/2;
        startY = (getHeight()-10-diameter)/2;
        
                
    }
    
    public void setStep(int step){
        this.step =step;
    }
    
    public void paint(Graphics g) {
        // The remainder keeps the sign, so the multiplier lies between -(radius - 1) and radius -
        // 1.
        int inc = (r.nextInt()%radius);
        if(Math.abs(r.nextInt())<0){
        }
        int color = 0;
        if (display == null){
            color = r.nextInt()%0xffffff;
        }else if(!display.isColor()){
            color = 0x000000;
        }else{
            color = r.nextInt()%0xffffff;
        }
        paint(g, inc, color);
        
    }
    
    public void paint(Graphics g, int inc, int color) {
        
        int incremented;
        int theta1;
        int theta2;
        int x;//x cordinate for theta1
        int y;//y cordinate for theta1
        int x2;// x coordinate for theta2
        int y2;// y coordinate for theta2
        
        g.setColor(0x00ffffff);
       
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x00000000);
        g.drawArc(startX, startY, diameter, diameter,  0, 360);
        g.setColor(color);
        // Offsets are added to radius relative to the circle's corner; y grows downwards, so
        // angles run clockwise on screen.
        g.translate(startX, startY);
        for(int i=0; i < 360; i+=step){
            // Degrees to fixed-point radians: for i = 90 this gives about 102943, PI_OVER_2.
            theta1 = div((i*PI), 180 << 16);            
            x = cos(theta1) * radius;            
            y = sin(theta1) * radius;            
            // Plain multiply because inc is an integer, so the result stays in 16.16.
            incremented = theta1*inc;
            theta2 = getATheta(incremented);                                    
            x2 = cos(theta2) * radius;
            y2 = sin(theta2) * radius;
            
            g.drawLine((x>>16)+radius, (y>>16)+radius, (x2>>16)+radius, (y2>>16)+radius);                          
        }
        
    }

    // wraps the angle into the range [0, TWO_PI]
    private int getATheta(int a_theta){
        while(a_theta > TWO_PI)
            a_theta -= TWO_PI;
        if(a_theta < 0){
            while(a_theta < 0)
                a_theta += TWO_PI;
            return a_theta;
        }
        return a_theta;
    }

    //Fixed point math code 
    
    private static int mul(int a, int b)
    {
       // Widens to long so the product cannot overflow before the shift back.
       return (int) (((long)a * b) >> 16);
    }

    private static int div(int a, int b)    {
       return (int) ((((long)a) << 32)/b >> 16);
    }

    // polynomial approximation after folding the angle into the first quadrant
    private static int sin(int x) {
        int sgn = 1;
        if (x > PI_OVER_2 && x <= PI) {
           x = PI - x;
        }else if (x > PI && x <= THREE_PI_OVER_2) {
           x -= PI;
           sgn = -1;
        } else if (x > THREE_PI_OVER_2) {
           x = TWO_PI - x;
           sgn = -1;
        }
        int xx = mul(x, x);
        // Horner form of an odd polynomial in the folded angle, with 65536 as 1.0.
        return sgn * mul(mul(mul(498, xx) - 10882, xx) + 65536, x);
    }

    private static int cos(int x) {
        int sgn = 1;
        if (x > PI_OVER_2 && x <= PI) {
           x = PI - x;
           sgn = -1;
        } else if (x > PI_OVER_2 && x <= THREE_PI_OVER_2) {
           x -= PI;
           sgn = -1;
        } else if (x > THREE_PI_OVER_2) {
           x = TWO_PI - x;
        }
        int xx = mul(x, x);
        return (mul(mul(2328, xx) - 32551, xx) + 65536) * sgn;
    }
}
