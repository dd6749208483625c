/*
 * Converts between an RGB-plus-white form and an integer HSV form, and spreads HSV over devices
 * that have extra channels named by the method suffixes. RGBWtoHSV returns hue in hundredths of a
 * degree (0..35999), saturation and value on 0..255, plus two ratios. Each HSVto* method takes
 * those five values back, rebuilds a top level vv and a white level v_ww, then picks a formula by
 * hue segment. The multi-channel methods find that segment through one of the static tables, which
 * are only read, so calls share no mutable state. isColorSubset and createValidColor are
 * standalone helpers.
 */
package onyx.framework.color.colorspace;

import java.awt.Color;

import onyx.framework.utils.ErrorLog;

/**
 * this class allow to convert an hsv color, to rgbw and other pixel mapping ...
 */
public abstract class ColorUtils {

	// hue piece for each 10 degree slice of the hue (hue in 1/100 degree, 0..35999)
	private static final int[] huepieceC = {
		0,0,0,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,5,6,6,6,7,7,7
	};
	
	/**
	 * Every table is indexed by h*36/36000, which equals h/1000, the slice 0..35. Its entry picks
	 * the switch case in the matching HSVtoRGBW* method, so h must stay below 36000 or the index
	 * passes 35 and throws. This table has the same entries as huepieceC.
	 */
	private static final int[] huepieceA = {
		0,0,0,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,5,6,6,6,7,7,7
	};

	/**
	 * Six runs of six slices, so the case is h/6000 (0..5), as used by HSVtoRGBWY. huepieceCY and
	 * huepieceCMY hold the same entries.
	 */
	private static final int[] huepieceY = {
		0,0,0,0,0,0,1,1,1,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,5
	};

	/**
	 * Splits slices 12..17 into two three-slice pieces (cases 2 and 3), giving HSVtoRGBWM seven
	 * cases, 0..6.
	 */
	private static final int[] huepieceM = {
		0,0,0,0,0,0,1,1,1,1,1,1,2,2,2,3,3,3,4,4,4,4,4,4,5,5,5,5,5,5,6,6,6,6,6,6
	};
	
	/**
	 * Used by HSVtoRGBWAM: piece 0 covers only slices 0..1 (h below 2000), and piece 1 covers
	 * slices 2..5. There are eight cases, 0..7.
	 */
	private static final int[] huepiece = {
		0,0,1,1,1,1,2,2,2,2,2,2,3,3,3,4,4,4,5,5,5,5,5,5,6,6,6,6,6,6,7,7,7,7,7,7
	};

	/**
	 * Used by HSVtoRGBWMY: both slices 12..17 and slices 18..23 are halved into three-slice
	 * pieces.
	 */
	private static final int[] huepieceGB = {
		0,0,0,0,0,0,1,1,1,1,1,1,2,2,2,3,3,3,4,4,4,5,5,5,6,6,6,6,6,6,7,7,7,7,7,7
	};


	/**
	 * Used by HSVtoRGBWAY: piece 0 covers slices 0..1, and slices 18..23 are halved into pieces 4
	 * and 5.
	 */
	private static final int[] huepieceAY = {
		0,0,1,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,4,4,4,5,5,5,6,6,6,6,6,6,7,7,7,7,7,7
	};

	private static final int[] huepieceCY = {
		0,0,0,0,0,0,1,1,1,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,5
	};

	/**
	 * Used by HSVtoRGBWCM: three-slice pieces at 0..2, 3..5, 12..14 and 15..17, with six-slice
	 * pieces elsewhere.
	 */
	private static final int[] huepieceCM = {
		0,0,0,1,1,1,2,2,2,2,2,2,3,3,3,4,4,4,5,5,5,5,5,5,6,6,6,6,6,6,7,7,7,7,7,7
	};

	/**
	 * Used by HSVtoRGBWAC: piece 6 spans slices 30..34, and piece 7 is only slice 35 (h
	 * 35000..35999).
	 */
	private static final int[] huepieceAC = {
		0,0,0,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,5,6,6,6,6,6,7
	};
	
	/**
	 * Used by HSVtoRGBWAMY, the only table reaching 8: nine pieces, with slices 12..23 cut into
	 * four three-slice pieces.
	 */
	private static final int[] huepieceAMY = {
		0,0,1,1,1,1,2,2,2,2,2,2,3,3,3,4,4,4,5,5,5,6,6,6,7,7,7,7,7,7,8,8,8,8,8,8
	};

	/**
	 * Used by HSVtoRGBWACY: nine pieces, with slices 24..29 halved and slice 35 alone as piece 8.
	 */
	private static final int[] huepieceACY = {
		0,0,0,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,6,6,6,7,7,7,7,7,8
	};
	

	private static final int[] huepieceCMY = {
		0,0,0,0,0,0,1,1,1,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,5
	};

	
	/**
	 * Fills out with {hue, saturation, value, v_w, w}, allocating five floats when out is null.
	 * Channel inputs are truncated to short. The white input wf scales the value. When v is below
	 * 255, the two ratios are chosen so that an HSVto* method given the same v rebuilds vv =
	 * 255-w*(255-v) = max and v_ww = 255-v_w*(255-v) = wf, up to truncation.
	 */
	public final static float[] RGBWtoHSV(float rf, float gf, float bf, float wf, float[] out){
				short r=(short)rf, g=(short)gf, b=(short)bf, max=(short)Math.max(r,Math.max(g,b)), min=(short)Math.min(r,Math.min(g,b));
				long l=(long)(max-min);
				if(out==null)out=new float[5];
				// Value is the brightest colour channel scaled by white. For example, max=255 and
				// wf=128 give v=128.
				short v=(short)(max*wf/255);
				float v_w,w;
				// v reaches 255 only when max and wf are both 255. That case is split out to avoid
				// dividing by 255-v=0. The fixed ratios then multiply 255-v=0 in the HSVto*
				// methods, so vv and v_ww both come back as 255.
				if(v==255){ v_w=0.1f; w=0.9f; }
				else{ v_w=(255-wf)/(255-v); w=(float)(255-max)/(255-v); }
				short s;
				long h;
				// Worked example: l=100 and max=200 give 255*100*2/200=255, then (255+1)>>1=128,
				// which is 127.5 rounded up. Since l>=1 and max<=255 make 255*l/max at least 1, s
				// is 0 only when l or max is 0.
				if(max!=0)s=(short)((255*l*2/max+1)>>1)  ;else s=0; // (255*l*2/max+1)>>1 -> rounded 255*l/max
				if(s!=0){
					// Scaling l by 6 makes each primary-to-secondary span worth 6000 hundredths.
					// For example, r=255, g=128, b=0 gives l=1530 and h=128*36000/1530=3011.
					l=6*l;
					if(r==max)h=(g-b)*36000/l;
					else if(g==max)h=12000+(b-r)*36000/l;
					else h=24000+(r-g)*36000/l;
					// A negative result appears when red is max and b>g. For example, r=255, g=0,
					// b=128 gives h=-3011, which wraps to 32989.
					if(h<0)h+=36000;	
				}else h=0;
				out[0]= h;
				out[1]= s;
				out[2]= v;
				out[3]= v_w;
				out[4]= w;
				return out;
			}

	/**
	 * Delegates to HSVtoRGBW with a null array, so a four-element temporary is allocated on every
	 * call, and copies only r, g, b. The white result is dropped.
	 */
	public final static float[] HSVtoRGB(long h, short s, short v, double v_w, double w, float[] out){
				if(out==null)out=new float[3];
				float[] rgbw=HSVtoRGBW(h, s, v, v_w, w,null);
				out[0]= rgbw[0];
				out[1]= rgbw[1];
				out[2]= rgbw[2];
				return out;
			}
	
	/**
	 * Standard six-sector HSV to RGB on the rebuilt level vv, with the rebuilt white level v_ww in
	 * out[3]. An h of 36000 or more gives i>=6, which matches no case and leaves r, g and b at 0.
	 * A supplied out must hold at least four elements.
	 */
	public final static float[] HSVtoRGBW(long h, short s, short v, double v_w, double w, float[] out){
				float r=0,g=0,b=0,wh=0;
				if(out==null)out=new float[4];
				// Inverse of the v_w ratio from RGBWtoHSV. For example, v=100 and v_w=0.5 give
				// 255-(short)77.5=255-77=178.
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// Sector 0..5, each 6000 hundredths (60 degrees) wide.
					long i=h*6/36000;
					long f=h-(i*36000/6);
					// Offset inside the sector, rescaled from 0..5999 to 0..254 (times 255/6000).
					// For example, h=3011 gives f=3011*1530/36000=127.
					f=f*1530/36000;
					// p/255 is the full saturation drop, and p*f/65025 is the drop times f/255
					// (65025=255*255). With vv=255 and s=255, p is 65025.
					long p=vv*s;
					switch((int)i){
						// Worked example: h=3011, s=255, vv=255 gives r=255,
						// g=255-65025*128/65025=127, b=255-255=0, an orange.
						case 0:r=vv;g=(short) (vv -  p*(255 - f) / 65025);b=(short) (vv - p / 255);break;
						case 1:r=(short) (vv - p*f / 65025);g=vv;b=(short) (vv - p / 255);break;
						case 2:r=(short) (vv - p / 255);g=vv;b=(short) (vv - p*(255 - f) / 65025);break;
						case 3:r=(short) (vv - p / 255);g=(short) (vv-p*f/65025);b=vv;break;
						case 4:r=(short) (vv - p*(255 - f) / 65025);g=(short) (vv - p / 255);b=vv;break;
						case 5:r=vv;g=(short) (vv - p / 255);b=(short) (vv - p*f/65025);break;
					}
				}else{
					b=g=r=vv;
				}
				out[0]= r;
				out[1]= g;
				out[2]= b;
				out[3]= v_ww;
				return out;
			}

	
	/**
	 * Returns {r, g, b, white, c}, with the fifth channel inverted: 255 is off and lower values
	 * mean more output. The hue segment comes from huepieceC. Each case either holds a colour
	 * channel at vv, pulls it fully down by p/255, or ramps it. Ramps use quadratic terms
	 * f_c*f_c/3000 or /6000 over segments of 3000 or 6000 hundredths. The divisors 765000 and
	 * 1530000 are 3000*255 and 6000*255.
	 */
	public final static float[] HSVtoRGBWC(long h, short s, short v, double v_w, double w, float[] out){
				float r=0,g=0,b=0,c=0;
				if(out==null)out=new float[5];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long fr=h*36/36000;
					// h must be 0..35999, since fr is used directly as a table index.
					int i=huepieceC[(int) fr];
					long p=vv*s;
					// Strength for the extra channel: 255*s when vv is above 85, otherwise scaled
					// down linearly by vv/85. For example, vv=50 and s=200 give
					// 50*200*255/85=30000 instead of 51000.
					long pc=vv>85?255*s:vv*s*255/85;
					switch(i){
						case 0:
							long f_c=(3000-h);
							r=vv;
							g=vv;
							// At h=0, f_c=3000, so b stays at vv. Near h=3000, f_c reaches 1, so b
							// drops by p*3000/765000, which is p/255, and continues without a jump
							// into case 1.
							b=(short) (vv - (p*(3000-(f_c *f_c /3000)))/765000);
							c=(short)( 255 - (pc/255));
							break;
						case 1:
							f_c=(6000-h);
							r=vv;
							g=vv;
							b=(short) (vv - p / 255);
							// f_c falls from 3000 to 1 across slices 3..5, so the fifth channel
							// fades from 255-pc/255 back toward 255 (off) as h approaches 6000.
							c=(short)( 255 - (pc*f_c/765000)) ;
							break;
						case 2:
							f_c=h-6000;
							r=(short) (vv - ((p* (f_c*f_c/6000)) /1530000));
							g=vv;
							b=(short) (vv - p / 255);
							c=255;
							break;
						case 3:
							f_c=18000-h;
							r=(short) (vv - p / 255);
							g=vv;
							b=(short) (vv - (p * (f_c*f_c/6000)) /1530000);
							c=255;
							break;
						case 4:
							f_c=h-18000;
							r=(short) (vv - p / 255);
							g=(short) (vv - (p * (f_c*f_c/6000)) /1530000);
							b=vv;
							c=255;
							break;
						case 5:
							f_c=30000-h;
							r=(short) (vv - (p * (f_c*f_c/6000)) /1530000);
							g=(short) (vv - p / 255);
							b=vv;
							c=255;
							break;
						case 6:
							f_c=h - 30000;
							r=vv;
							g=(short) (vv - p / 255);
							b=vv;
							// Mirror of case 1: the fifth channel ramps in from 255 as h rises
							// from 30000. It stays fully on through case 7, while g rises back to
							// vv quadratically toward h=36000.
							c=(short)( 255 - pc*f_c/765000) ;
							break;
						case 7:
							f_c=36000-h;
							r=vv;
							g=(short) (vv - ((p * (f_c*f_c/3000)) /765000));
							b=vv;
							c=(short)( 255 - (pc/255));
							break;
					}
				}else{
					b=g=r=vv;
					c=255;
				}
				out[0]= r;
				out[1]= g;
				out[2]= b;
				out[3]= v_ww;
				out[4]= c;
				return out;
			}

	
	/**
	 * Uses the same case arithmetic as HSVtoRGBWC, selected through huepieceA, whose entries match
	 * huepieceC. The result layout is {r, g, b, white, fifth channel}.
	 */
	public final static float[] HSVtoRGBWA(long h, short s, short v, double v_w, double w, float[] out){
				float r=0,g=0,b=0,c=0;
				if(out==null)out=new float[5];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long fr=h*36/36000;
					int i=huepieceA[(int) fr];
					long p=vv*s;
					long pc=vv>85?255*s:vv*s*255/85;
					switch(i){
						case 0:
							long f_c=(3000-h);
							r=vv;
							g=vv;
							b=(short) (vv - (p*(3000-(f_c *f_c /3000)))/765000);
							c=(short)( 255 - (pc/255));
							break;
						case 1:
							f_c=(6000-h);
							r=vv;
							g=vv;
							b=(short) (vv - p / 255);
							c=(short)( 255 - (pc*f_c/765000)) ;
							break;
						case 2:
							f_c=h-6000;
							r=(short) (vv - ((p* (f_c*f_c/6000)) /1530000));
							g=vv;
							b=(short) (vv - p / 255);
							c=255;
							break;
						case 3:
							f_c=18000-h;
							r=(short) (vv - p / 255);
							g=vv;
							b=(short) (vv - (p * (f_c*f_c/6000)) /1530000);
							c=255;
							break;
						case 4:
							f_c=h-18000;
							r=(short) (vv - p / 255);
							g=(short) (vv - (p * (f_c*f_c/6000)) /1530000);
							b=vv;
							c=255;
							break;
						case 5:
							f_c=30000-h;
							r=(short) (vv - (p * (f_c*f_c/6000)) /1530000);
							g=(short) (vv - p / 255);
							b=vv;
							c=255;
							break;
						case 6:
							f_c=h - 30000;
							r=vv;
							g=(short) (vv - p / 255);
							b=vv;
							c=(short)( 255 - pc*f_c/765000) ;
							break;
						case 7:
							f_c=36000-h;
							r=vv;
							g=(short) (vv - ((p * (f_c*f_c/3000)) /765000));
							b=vv;
							c=(short)( 255 - (pc/255));
							break;
					}
				}else{
					b=g=r=vv;
					c=255;
				}
				out[0]= r;
				out[1]= g;
				out[2]= b;
				out[3]= v_ww;
				out[4]= c;
				return out;
			}
	
	/**
	 * Six 6000-wide segments from huepieceY. The fifth channel (out[4]) is active only in cases 3
	 * and 4, where it ramps in linearly over h 18000..23999 and back out over 24000..29999. Red
	 * and green meanwhile ease back to vv quadratically.
	 */
	public final static float[] HSVtoRGBWY(long h, short s, short v, double v_w, double w, float[] out){
				float r=0,g=0,b=0,c=0;
				if(out==null)out=new float[5];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long fr=h*36/36000;
					int i=huepieceY[(int) fr];
					long p=vv*s;
					long pc=vv>85?255*s:vv*s*255/85;
					long f_c=0;
					switch(i){
						case 0:
							f_c= 6000-h;
							r=vv;
							// f_c runs from 6000 down to 1, so the drop p*(f_c*f_c/6000)/1530000
							// goes from p/255 at h=0 to 0 at h=6000. Green therefore rises
							// quadratically, slowly at first.
							g=(short) (vv - (p*(f_c *f_c /6000))/1530000);
							b=(short) (vv - p / 255);
							c=255;
							break;
						case 1:
							f_c=h - 6000;
							r=(short) (vv - ((p*(f_c *f_c /6000))/1530000));
							g=vv;
							b=(short) (vv - (p) / 255);
							c=255;
							break;
						case 2:
							f_c=18000 - h;
							r=(short) (vv - (p) / 255);
							g=vv;
							b=(short) (vv - ((p*(f_c *f_c /6000))/1530000));
							c=255;
							break;
						case 3:
							f_c=h - 18000;
							r=(short) (vv - ((p*(6000-(f_c *f_c /6000)))/1530000));
							g=vv;
							b=vv;
							// pc*f_c/1530000 grows from 0 to pc/255 as f_c rises from 0 toward
							// 6000. At h=24000 the fifth channel is fully active and hands over to
							// case 4's descending f_c.
							c=(short) (255-( pc* f_c/1530000));
							break;
						case 4:
							f_c=6000-(h-24000);
							r=vv;
							g=(short) (vv -((p*(6000-(f_c *f_c /6000)))/1530000));
							b=vv;
							c=(short) (255-( pc* f_c/1530000));
							break;
						case 5:
							f_c=h-30000;
							r=vv;
							g=(short) (vv - p / 255);
							b=(short) (vv - ((p*(f_c *f_c /6000))/1530000));
							c=255;
							break;
					}
				}else{
					b=g=r=vv;
					c=255;
				}
				out[0]= r;
				out[1]= g;
				out[2]= b;
				out[3]= v_ww;
				out[4]= c;
				return out;
			}


	
	/**
	 * Seven segments from huepieceM, with out[4] as the fifth channel. It ramps in over h
	 * 6000..11999, is full over 12000..14999, and ramps out over 15000..17999. In cases 1 to 3 the
	 * recomputed pc has the same value as the one set before the switch.
	 */
	public final static float[] HSVtoRGBWM(long h, short s, short v, double v_w, double w, float[] out){
				float r=0,g=0,b=0,c=0;
				if(out==null)out=new float[5];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long fr=h*36/36000;
					// Index ranges: piece 2 covers h 12000..14999 and piece 3 covers 15000..17999.
					// Each uses 3000-wide ramps, hence the divisor 765000.
					int i=huepieceM[(int) fr];
					long p=vv*s;
					long pc=vv>85?255*s:vv*s*255/85;
					long f_c=0;
					switch(i){
						case 0:
							f_c= 6000-h;
							r=vv;
							g=(short) (vv - (p*(f_c *f_c /6000))/1530000);
							b=(short) (vv - p / 255);
							c=255;
							break;
						case 1:
							pc=vv>85?255*s:vv*s*255/85;
							f_c=h - 6000;
							r=vv;
							g=vv;
							b=(short) (vv - (p*(6000-(f_c *f_c /6000)))/1530000);
							c=(short) (255-( pc* f_c/1530000));
							break;
						case 2:
							pc=vv>85?255*s:vv*s*255/85;
							f_c=3000-(h-12000);
							r=(short) (vv - ((p*(3000-(f_c *f_c /3000)))/765000));
							g=vv;
							b=vv;
							c=(short) (255-( pc/255));
							break;
						case 3:
							f_c=3000-(h-15000);
							pc=vv>85?255*s:vv*s*255/85;
							r=(short) (vv - p / 255);
							g=vv;
							b=vv;
							c=(short) (255-( pc* f_c/765000));
							break;
						case 4:
							f_c=h-18000;
							r=(short) (vv - p / 255);
							g=(short) (vv -((p*(f_c *f_c /6000))/1530000));
							b=vv;
							c=255;
							break;
						case 5:
							f_c=30000-h;
							r=(short) (vv - ((p*(f_c *f_c /6000))/1530000));
							g=(short) (vv - p / 255);
							b=vv;
							c=255;
							break;
						case 6:
							f_c=h-30000;
							r=vv;
							g=(short) (vv - p / 255);
							b=(short) (vv - ((p*(f_c *f_c /6000))/1530000));
							c=255;
							break;
					}
				}else{
					b=g=r=vv;
					c=255;
				}
				out[0]= r;
				out[1]= g;
				out[2]= b;
				out[3]= v_ww;
				out[4]= c;
				return out;
			}

	
	/**
	 * Returns six values {r, g, b, white, a, m}, using huepiece to pick among eight segments. Both
	 * extra channels use the pa strength, and out[4] and out[5] follow the same 255-is-off
	 * convention. The out array must hold six elements.
	 */
	public final static float[] HSVtoRGBWAM(long h, short s, short v, double v_w, double w, float[] out){
				float r=0,g=0,b=0,wh=0,a=0,m=0;
				if(out==null)out=new float[6];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long fr=h*36/36000;
					int i=huepiece[(int) fr];
					long p=vv*s;
					switch(i){
						case 0:
							long pa=vv>85?255*s:vv*s*255/85;
							r=vv;
							// From h=0 to h=2400, green rises linearly from vv-p/255 to vv. Blue
							// goes from vv-p/255 to vv-p/510, and a (divisor 1224000=2400*510)
							// goes from 255-pa/510 to about 255-pa/255.
							g=(short) (vv - (p-p*h/2400)/255);
							b=(short) (vv - (p/510)- (p-p*h/2400)/510);
							a=(short) (255-( pa/510)-( pa*h)/1224000);
							m=255;
							break;
						case 1:
							pa=vv>85?255*s:vv*s*255/85;
							// Piece 1 begins at h=2000, so h 2000..2399 keeps case 0's formula.
							// The split point 2400 lies inside the piece rather than at its edge.
							if(h<2400){
								r=vv;
								g=(short) (vv - (p-p*h/2400)/255);
								b=(short) (vv - (p/510)- (p-p*h/2400)/510);
								a=(short) (255-( pa/510)-( pa*h)/1224000);
								m=255;
							}else{
								r=vv;
								g=vv;
								b=(short) (vv - (p/510)- (p*(h-2400))/1836000 );
								// pn falls from pa at h=2400 to 0 at h=6000 (3600 wide). Blue
								// finishes at vv-p/510-p*3600/1836000=vv-p/255, matching case 2's
								// fixed blue.
								long pn=(pa-(pa*(h-2400))/3600);
								a=(short) (255-(pn/255));
								m=255;
							}
							break;
						case 2:
							pa=vv>85?255*s:vv*s*255/85;
							r=vv;
							g=vv;
							b=(short) (vv - p/255);
							a=255;
							m=(short) (255-(pa*(h-6000))/1530000);
							break;
						case 3:
							pa=vv>85?255*s:vv*s*255/85;
							long pm=3000-(h-12000);
							r=vv;
							g=vv;
							b=(short) (vv - (p*pm)/765000);
							a=255;
							m=(short) (255-(pa/255));
							break;
						case 4:
							pa=vv>85?255*s:vv*s*255/85;
							pm=3000-(h-15000);
							r=(short) (vv - ((p*(3000-(pm *pm /3000)))/765000));
							g=vv;
							b=vv;
							a=255;
							m=(short) (255-( pa* pm/765000));
							break;
						case 5:
							r=(short) (vv - p / 255);
							g=(short) (vv - (p * (h-18000)/1530000));
							b=vv;
							a=255;
							m=255;
							break;
						case 6:
							r=(short) (vv - (p-p*(h-24000)/6000)/255);
							g=(short) (vv - p / 255);
							b=vv;
							a=255;
							m=255;
							break;
						case 7:
							pa=vv>85?255*s:vv*s*255/85;
							r=vv;
							g=(short) (vv - p / 255);
							b=(short) (vv - (p * (h-30000)) /1530000);
							a=(short) (255-( pa* (h-30000)/3060000));
							m=255;
							break;
					}
				}else{
					b=g=r=vv;
					a=255;
					m=255;
				}
				out[0]= r;
				out[1]= g;
				out[2]= b;
				out[3]= v_ww;
				out[4]= a;
				out[5]= m;
				return out;
			}

	/**
	 * Returns {r, g, b, white, m, y} in six elements, using huepieceGB. Most segments drive a
	 * single extra channel: out[4] over h 6000..17999 and out[5] over 18000..29999. Cases 0 and 7
	 * leave both at 255.
	 */
	public final static float[] HSVtoRGBWMY(long h, short s, short v, double v_w, double w, float[] out){
				float rf,gf,bf,m,y;
				rf=gf=bf=m=y=0;
				if(out==null)out=new float[6];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long fr=h*36/36000;
					int i=huepieceGB[(int) fr];
					long p=vv*s;
					long pm;
					switch(i){
						case 0:
							pm=(6000-h);
							rf=vv;
							gf=(short) (vv - ((p*pm)/1530000));
							bf=(short) (vv - p / 255);
							m=255;
							y=255;
							break;
						case 1:
							long pa=vv>85?255*s:vv*s*255/85;
							pm=(h-6000);
							rf=vv;
							gf=vv;
							bf=(short) (vv - p / 255);
							m=(short) (255-(pa*pm/1530000));
							y=255;
							break;
						case 2:
							pa=vv>85?255*s:vv*s*255/85;
							pm=(3000-(h-12000));
							rf=vv;
							gf=vv;
							bf=(short) (vv - p * pm / 765000);
							m=(short) (255-(pa/255));
							y=255;
							break;
						case 3:
							pa=vv>85?255*s:vv*s*255/85;
							pm=(3000-(h-15000));
							rf=(short) (vv - p*(3000-(pm *pm /3000)) / 765000);
							gf=vv;
							bf=vv;
							m=(short) (255-(pa*pm /765000));
							y=255;
							break;
						case 4:
							pm=(3000-(h-18000));
							pa=vv>85?255*s:vv*s*255/85;
							rf=(short) (vv - p/510 - ((p*pm/1530000)));
							gf=vv;
							bf=vv;
							m=255;
							// y ramps in over h 18000..20999 (765000=3000*255) while red climbs
							// from vv-p/255 toward vv-p/510. y stays at 255-pa/255 through case 5.
							y=(short) (255-(pa*(h-18000)/765000));
							break;
						case 5:
							pm=(3000-(h-21000));
							pa=vv>85?255*s:vv*s*255/85;
							rf=(short) (vv - ((p*pm)/1530000));
							gf=(short) (vv - ((p*(h-21000))/765000));
							bf=vv;
							y=(short) (255-(pa/255));
							m=255;
							break;
						case 6:
							pm=(6000-(h-24000));
							pa=vv>85?255*s:vv*s*255/85;
							rf=vv;
							gf=(short) (vv - p/255);
							bf=vv;
							m=255;
							y=(short) (255-(pa*(pm)/1530000));
							break;
						case 7:
							pm=(h-30000);
							rf=vv;
							gf=(short) (vv - p / 255);
							bf=(short) (vv - ((p*pm)/1530000));
							y=255;
							m=255;
							break;
					}
				}else{
					gf=bf=rf=vv;
					y=m=255;
				}
				out[0]= rf;
				out[1]= gf;
				out[2]= bf;
				out[3]= v_ww;
				out[4]= m;
				out[5]= y;
				return out;
			}

	/**
	 * Returns {r, g, b, white, out[4], out[5]} using huepieceAY. Cases 0 and 1 follow the same
	 * 2400-split ramps as HSVtoRGBWAM for out[4]. Cases 4 to 6 drive out[5] as in HSVtoRGBWMY.
	 * Case 7 ramps out[4] in at half rate (3060000=6000*510), reaching about 255-pa/510 near
	 * h=36000.
	 */
	public final static float[] HSVtoRGBWAY(long h, short s, short v, double v_w, double w, float[] out){
				float r,g,b,a,y;
				r=g=b=a=y=0;
				if(out==null)out=new float[6];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long fr=h*36/36000;
					int i=huepieceAY[(int) fr];
					long p=vv*s;
					long pm,pa;
					switch(i){
						case 0:
							pa=vv>85?255*s:vv*s*255/85;
							r=vv;
							g=(short) (vv - (p-p*h/2400)/255);
							b=(short) (vv - (p/510)- (p-p*h/2400)/510);
							a=(short) (255-( pa/510)-( pa*h)/1224000);
							y=255;
							break;
						case 1:
							pa=vv>85?255*s:vv*s*255/85;
							if(h<2400){
								r=vv;
								g=(short) (vv - (p-p*h/2400)/255);
								b=(short) (vv - (p/510)- (p-p*h/2400)/510);
								a=(short) (255-( pa/510)-( pa*h)/1224000);
								y=255;
							}else{
								r=vv;
								g=vv;
								b=(short) (vv - (p/510)- (p*(h-2400))/1836000 );
								long pn=(pa-(pa*(h-2400))/3600);
								a=(short) (255-(pn/255));
								y=255;
							}
							break;
						case 2:
							r=(short) (vv - p*(h-6000)/1530000);
							g=vv;
							b=(short) (vv - p/255);
							y=255;
							a=255;
							break;
						case 3:
							pm=18000-h;
							r=(short) (vv - p/255);
							g=vv;
							b=(short) (vv - ( p*pm /1530000) );
							y=255;
							a=255;
							break;
						case 4:
							pm=(3000-(h-18000));
							pa=vv>85?255*s:vv*s*255/85;
							r=(short) (vv - p/510 - ((p*pm/1530000)));
							g=vv;
							b=vv;
							y=(short) (255-(pa*(h-18000)/765000));
							a=255;
							break;
						case 5:
							pm=(3000-(h-21000));
							pa=vv>85?255*s:vv*s*255/85;
							r=(short) (vv - p*pm/1530000);
							g=(short) (vv - (p* (h-21000) /765000)); 
							b=vv;
							y=(short) (255-(pa/255));
							a=255;
							break;
						case 6:
							pm=(6000-(h-24000));
							pa=vv>85?255*s:vv*s*255/85;
							r=vv;
							g=(short) (vv - p/255);
							b=vv;
							y=(short) (255-(pa*(pm)/1530000));
							a=255;
							break;
						case 7:
							pm=(h-30000);
							pa=vv>85?255*s:vv*s*255/85;
							r=vv;
							g=(short) (vv - p / 255);
							b=(short) (vv - (p * pm) /1530000);
							a=(short) (255-(pa*pm/3060000));
							y=255;
							break;
					}
				}else{
					b=g=r=vv;
					y=255;
					a=255;
				}
				out[0]= r;
				out[1]= g;
				out[2]= b;
				out[3]= v_ww;
				out[4]= a;
				out[5]= y;
				return out;
			}

	/**
	 * Returns {r, g, b, white, out[4], out[5]} over six 6000-wide segments from huepieceCY. Here i
	 * is the slice and fi the piece. out[4] is active in cases 0 and 5, near red, and out[5] in
	 * cases 3 and 4.
	 */
	public final static float[] HSVtoRGBWCY(long h, short s, short v, double v_w, double w, float[] out){
				float rf,gf,bf,cf,yf;
				rf=gf=bf=cf=yf=0;
				if(out==null)out=new float[6];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long i=h*36/36000;
					int fi=huepieceCY[(int) i];
					long p=vv*s;
					long pm,py,pa;
					// Computed once before the switch, because every extra-channel ramp in this
					// method uses it.
					pa=vv>85?255*s:vv*s*255/85;
					switch(fi){
						case 0:
							py=6000-h;
							pm=(6000-py*py/6000);
							rf=vv;
							gf=vv;
							bf=(short) (vv - (p*pm/1530000));
							yf=255;
							cf=(short) (255-( pa*py/1530000));
							break;
						case 1:
							rf=(short) (vv - ((p * (h-6000)) /1530000));
							gf=vv;
							bf=(short) (vv - p / 255);
							cf=255;
							yf=255;
							break;
						case 2:
							py=(18000-h);
							rf=(short) (vv - p / 255);
							gf=vv;
							bf=(short) (vv - (p * py) /1530000);
							cf=255;
							yf=255;
							break;
							
						case 3:
							py=(h-18000);
							rf=(short) (vv - (p *(6000-(py*py/6000))/1530000));
							gf=vv;
							bf=vv;
							cf=255;
							yf=(short) (255-( pa*py/1530000));
							break;
						case 4:
							py=6000-(h-24000);
							pm=(6000-py*py/6000);
							rf=vv;
							gf=(short) (vv - (p*pm/1530000));
							bf=vv;
							cf=255;
							yf=(short) (255-( pa*py/1530000));
							break;
						case 5:
							py=(h-30000);
							pm=(6000-py*py/6000);
							rf=vv;
							gf=(short) (vv - (p * pm /1530000));
							bf=vv;
							yf=255;
							cf=(short) (255-( pa* py /1530000));
							break;
					}
				}else{
					bf=gf=rf=vv;
					yf=255;
					cf=255;
				}
				out[0]= rf;
				out[1]= gf;
				out[2]= bf;
				out[3]= v_ww;
				out[4]= cf;
				out[5]= yf;
				return out;
			}

 
	/**
	 * Returns {r, g, b, white, out[4], out[5]} from huepieceCM's eight segments. out[4] is active
	 * over h 0..5999 and 30000..35999. out[5] ramps in over 6000..11999, is full over 12000..14999
	 * and fades over 15000..17999.
	 */
	public final static float[] HSVtoRGBWCM(long h, short s, short v, double v_w, double w, float[] out){
				float rf,gf,bf,cf,m;
				rf=gf=bf=cf=m=0;
				if(out==null)out=new float[6];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long i=h*36/36000;
					int fi=huepieceCM[(int) i];
					long p=vv*s;
					long pm,py,pa;
					
					pa=vv>85?255*s:vv*s*255/85;
					switch(fi){
						case 0:
							py=3000-h;
							// py runs from 3000 down to 1, so pm goes from 3000 to 0. Green rises
							// from vv-p/255 to vv while blue falls from vv to vv-p/255, a
							// quadratic crossfade.
							pm=(py*py)/3000;
							rf=vv;
							gf=(short) (vv - (p*pm /765000));
							bf=(short) (vv - (p * (3000-pm) )/765000);
							cf=(short) (255-( pa/255));
							m=255;
							break;
						case 1:
							pm=(6000-h);
							rf=vv;
							gf=vv;
							bf=(short) (vv - p / 255);
							cf=(short) (255-( pa*pm/765000));
							m=255;
							break;
						case 2:
							// Same value as the pa set before the switch; the casts only make the
							// multiplication long.
							pa=(vv>85)?(long) 255*s:(long) vv*s*255/85;
							pm=(h-6000);
							rf=vv;
							gf=vv;
							bf=(short) (vv - p*(6000-(pm*pm/6000))/1530000);
							cf=255;
							m=(short) (255-( pa*pm/1530000));
							break;
						case 3:
							pa=(vv>85)?(long) 255*s:(long) vv*s*255/85;
							pm=(3000-(h-12000));
							rf=(short) (vv - (p * (3000-( pm*pm/3000) ))/765000);
							gf=vv;
							bf=vv;
							cf=255;
							m=(short) (255-( pa/255));
							break;
						case 4:
							pa=(vv>85)?(long) 255*s:(long) vv*s*255/85;
							pm=(3000-(h-15000));
							rf=(short) (vv - p/255);
							gf=vv;
							bf=vv;
							cf=255;
							m=(short) (255-( pa*pm/765000));
							break;
						case 5:
							pm=(h-18000);
							rf=(short) (vv - p/255);
							gf=(short) (vv - ((p*(pm*pm/6000)/1530000)));
							bf=vv;
							m=255;
							cf=255;
							break;
						case 6:
							pm=(30000-h);
							rf=(short) (vv - (p * (pm*pm/6000))/1530000);
							gf=(short) (vv - p / 255);
							bf=vv;
							m=255;
							cf=255;
							break;
						case 7:
							pm=(h-30000);
							rf=vv;
							gf=(short) (vv - p / 255);
							bf=vv;
							m=255;
							cf=(short) (255-( pa* pm/1530000));
							break;
					}
				}else{
					bf=gf=rf=vv;
					m=255;
					cf=255;
				}
				out[0]= rf;
				out[1]= gf;
				out[2]= bf;
				out[3]= v_ww;
				out[4]= cf;
				out[5]= m;
				return out;
			}

	/**
	 * Returns {r, g, b, white, out[4], out[5]} using huepieceAC. out[4] is at full output from h=0
	 * until it fades over 3000..5999 and returns over 30000..34999. out[5] is full over
	 * 30000..34999 and fades out over 35000..35999.
	 */
	public final static float[] HSVtoRGBWAC(long h, short s, short v, double v_w, double w, float[] out){
				float r=0,g=0,b=0,a=0,c=0;
				if(out==null)out=new float[6];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long fr=h*36/36000;
					int i=huepieceAC[(int) fr];
					long p=vv*s;
					long pc=vv>85?255*s:vv*s*255/85;
					long f_c;
					switch(i){
						case 0:
							// Inside piece 0 (h 0..2999), blue falls linearly from vv-p/510 at h=0
							// to vv-p/255 at h=1000, then holds that level in the else branch.
							if(h<1000){
								r=vv;
								g=vv;
								b=(short) (vv - p/510 - p*h/1000/510);
								a=(short) (255 - pc/255);
								c=255;
							}else{
								r=vv;
								g=vv;
								b=(short) (vv - p/255);
								a=(short) (255 - pc/255);
								c=255;
							}
							break;
						case 1:
							r=vv;
							g=vv;
							b=(short) (vv - p/255);
							a=(short) (255 - pc*(6000-h)/765000);
							c=255;
							break;
						case 2:
							r=(short) (vv - p*(h-6000)/1530000);
							g=vv;
							b=(short) (vv - p/255);
							a=255;
							c=255;
							break;
						case 3:
							f_c=18000-h;
							r=(short) (vv - p/255);
							g=vv;
							b=(short) (vv - p*f_c/1530000);
							a=255;
							c=255;
							break;
						case 4:
							f_c=h-18000;
							r=(short) (vv - p/255);
							g=(short) (vv - p*(f_c*f_c/6000)/1530000);
							b=vv;
							a=255;
							c=255;
							break;
						case 5:
							f_c=30000-h;
							r=(short) (vv - p*(f_c*f_c/6000)/1530000);
							g=(short) (vv - p/255);
							b=vv;
							a=255;
							c=255;
							break;
						case 6:
							// f_c falls from 5000 to 1 over h 30000..34999, so green rises back to
							// vv (1275000=5000*255) while out[4] ramps in.
							f_c=5000-(h-30000);
							r=vv;
							g=(short) (vv - p*f_c/1275000);
							b=vv;
							a=(short) (255 - pc*(h-30000)/1275000);
							c=(short) (255 - pc/255);
							break;
						case 7:
							// Piece 7 is only h 35000..35999. f_c=0..999 takes blue from vv to
							// almost vv-p/255 (255000=1000*255) while out[5] fades from 255-pc/255
							// toward 255.
							f_c=h-35000;
							r=vv;
							g=vv;
							b=(short) (vv - p*f_c/255000);
							a=(short) (255 - pc/255);
							c=(short) (255 - pc*(1000-f_c)/255000);
							break;
					}
				}else{
					b=g=r=vv;
					a=255;
					c=255;
				}
				out[0]= r;
				out[1]= g;
				out[2]= b;
				out[3]= v_ww;
				out[4]= a;
				out[5]= c;
				return out;
			}

	/**
	 * Returns seven values {r, g, b, white, out[4], out[5], out[6]} from huepieceAMY's nine
	 * segments. The out array must hold seven elements. Cases 0 and 1 match HSVtoRGBWAM. out[5]
	 * rises over 6000..11999 and falls over 15000..17999. out[6] rises over 18000..20999 and falls
	 * over 24000..29999.
	 */
	public final static float[] HSVtoRGBWAMY(long h, short s, short v, double v_w, double w, float[] out){
				float r=0,g=0,b=0,a=0,m=0,y=0;
				if(out==null)out=new float[7];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long fr=h*36/36000;
					int i=huepieceAMY[(int) fr];
					long p=vv*s;
					long pa=vv>85?255*s:vv*s*255/85;
					long pm;
					switch(i){
						case 0:
							r=vv;
							g=(short) (vv - (p-p*h/2400)/255);
							b=(short) (vv - (p/510)- (p-p*h/2400)/510);
							a=(short) (255-( pa/510)-( pa*h)/1224000);
							m=255;
							y=255;
							break;
						case 1:
							// Piece 1 starts at h=2000, so values below 2400 reuse case 0's ramps
							// before the second ramp takes over.
							if(h<2400){
								r=vv;
								g=(short) (vv - (p-p*h/2400)/255);
								b=(short) (vv - (p/510)- (p-p*h/2400)/510);
								a=(short) (255-( pa/510)-( pa*h)/1224000);
								m=255;
								y=255;
							}else{
								r=vv;
								g=vv;
								b=(short) (vv - (p/510)- (p*(h-2400))/1836000 );
								long pn=(pa-(pa*(h-2400))/3600);
								a=(short) (255-(pn/255));
								m=255;
								y=255;
							}
							break;
						case 2:
							pm=h-6000;
							r=vv;
							g=vv;
							b=(short) (vv - p/255);
							a=255;
							m=(short) (255-(pa*pm/1530000));
							y=255;
							break;
						case 3:
							pm=3000-(h-12000);
							r=vv;
							g=vv;
							b=(short) (vv - p*pm/765000);
							a=255;
							m=(short) (255-(pa/255));
							y=255;
							break;
						case 4:
							pm=3000-(h-15000);
							r=(short) (vv - p*(3000-(pm*pm/3000))/765000);
							g=vv;
							b=vv;
							a=255;
							m=(short) (255-(pa*pm/765000));
							y=255;
							break;
						case 5:
							pm=h-18000;
							r=(short) (vv - p/510 - p*(3000-pm)/1530000);
							g=vv;
							b=vv;
							a=255;
							m=255;
							y=(short) (255-(pa*pm/765000));
							break;
						case 6:
							pm=h-21000;
							r=(short) (vv - p*(3000-pm)/1530000);
							g=(short) (vv - p*pm/765000);
							b=vv;
							a=255;
							m=255;
							y=(short) (255-(pa/255));
							break;
						case 7:
							pm=6000-(h-24000);
							r=vv;
							g=(short) (vv - p/255);
							b=vv;
							a=255;
							m=255;
							y=(short) (255-(pa*pm/1530000));
							break;
						case 8:
							r=vv;
							g=(short) (vv - p/255);
							b=(short) (vv - p*(h-30000)/1530000);
							a=(short) (255-(pa*(h-30000)/3060000));
							m=255;
							y=255;
							break;
					}
				}else{
					b=g=r=vv;
					a=255;
					m=255;
					y=255;
				}
				out[0]= r;
				out[1]= g;
				out[2]= b;
				out[3]= v_ww;
				out[4]= a;
				out[5]= m;
				out[6]= y;
				return out;
			}

	/**
	 * Returns seven values {r, g, b, white, out[4], out[5], out[6]} from huepieceACY. Cases 0..3
	 * and 7..8 follow HSVtoRGBWAC. Cases 4..6 pass out[6] in over 18000..23999 and out over
	 * 24000..26999, while out[5] ramps in over 27000..29999.
	 */
	public final static float[] HSVtoRGBWACY(long h, short s, short v, double v_w, double w, float[] out){
				float r=0,g=0,b=0,a=0,c=0,y=0;
				if(out==null)out=new float[7];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long fr=h*36/36000;
					int i=huepieceACY[(int) fr];
					long p=vv*s;
					long pc=vv>85?255*s:vv*s*255/85;
					long f_c;
					switch(i){
						case 0:
							if(h<1000){
								r=vv;
								g=vv;
								b=(short) (vv - p/510 - p*h/1000/510);
								a=(short) (255 - pc/255);
								c=255;
								y=255;
							}else{
								r=vv;
								g=vv;
								b=(short) (vv - p/255);
								a=(short) (255 - pc/255);
								c=255;
								y=255;
							}
							break;
						case 1:
							r=vv;
							g=vv;
							b=(short) (vv - p/255);
							a=(short) (255 - pc*(6000-h)/765000);
							c=255;
							y=255;
							break;
						case 2:
							r=(short) (vv - p*(h-6000)/1530000);
							g=vv;
							b=(short) (vv - p/255);
							a=255;
							c=255;
							y=255;
							break;
						case 3:
							f_c=18000-h;
							r=(short) (vv - p/255);
							g=vv;
							b=(short) (vv - p*f_c/1530000);
							a=255;
							c=255;
							y=255;
							break;
						case 4:
							f_c=h-18000;
							r=(short) (vv - p*(6000-f_c)/1530000);
							g=vv;
							b=vv;
							a=255;
							c=255;
							y=(short) (255 - pc*f_c/1530000);
							break;
						case 5:
							// Piece 5 covers h 24000..26999. Green drops linearly to about
							// vv-p/255 while out[6] fades from full toward 255.
							f_c=h-24000;
							r=vv;
							g=(short) (vv - p*f_c/765000);
							b=vv;
							a=255;
							c=255;
							y=(short) (255 - pc*(3000-f_c)/765000);
							break;
						case 6:
							f_c=h-27000;
							r=vv;
							g=(short) (vv - p/255);
							b=vv;
							a=255;
							c=(short) (255 - pc*f_c/765000);
							y=255;
							break;
						case 7:
							f_c=5000-(h-30000);
							r=vv;
							g=(short) (vv - p*f_c/1275000);
							b=vv;
							a=(short) (255 - pc*(h-30000)/1275000);
							c=(short) (255 - pc/255);
							y=255;
							break;
						case 8:
							f_c=h-35000;
							r=vv;
							g=vv;
							b=(short) (vv - p*f_c/255000);
							a=(short) (255 - pc/255);
							c=(short) (255 - pc*(1000-f_c)/255000);
							y=255;
							break;
					}
				}else{
					b=g=r=vv;
					a=255;
					c=255;
					y=255;
				}
				out[0]= r;
				out[1]= g;
				out[2]= b;
				out[3]= v_ww;
				out[4]= a;
				out[5]= c;
				out[6]= y;
				return out;
			}

	/**
	 * Returns seven values {r, g, b, white, out[4], out[5], out[6]} over six 6000-wide segments
	 * from huepieceCMY. Each extra channel ramps linearly in and out around one segment boundary:
	 * out[4] at h=0/36000, out[5] at 12000 and out[6] at 24000. The colour channel dipping there
	 * follows the quadratic 6000-f_c*f_c/6000.
	 */
	public final static float[] HSVtoRGBWCMY(long h, short s, short v, double v_w, double w, float[] out){
				float r=0,g=0,b=0,c=0,m=0,y=0;
				if(out==null)out=new float[7];
				short v_ww = (short) ( 255 - (short) (v_w * (255 - v)) );
				short vv= (short) ( 255 - (short) ( w * (255 - v) ) );
				if(s!= 0){
					// get hue piece and fact for each 
					long fr=h*36/36000;
					int i=huepieceCMY[(int) fr];
					long p=vv*s;
					long pc=vv>85?255*s:vv*s*255/85;
					long f_c;
					switch(i){
						case 0:
							f_c=6000-h;
							r=vv;
							g=vv;
							// At f_c=6000 (h=0) the bracket is 0 and blue is vv. As f_c shrinks
							// toward 0 at h=6000, blue drops to vv-p/255.
							b=(short) (vv - p*(6000-f_c*f_c/6000)/1530000);
							c=(short) (255 - pc*f_c/1530000);
							m=255;
							y=255;
							break;
						case 1:
							f_c=h-6000;
							r=vv;
							g=vv;
							b=(short) (vv - p*(6000-f_c*f_c/6000)/1530000);
							c=255;
							m=(short) (255 - pc*f_c/1530000);
							y=255;
							break;
						case 2:
							f_c=6000-(h-12000);
							r=(short) (vv - p*(6000-f_c*f_c/6000)/1530000);
							g=vv;
							b=vv;
							c=255;
							m=(short) (255 - pc*f_c/1530000);
							y=255;
							break;
						case 3:
							f_c=h-18000;
							r=(short) (vv - p*(6000-f_c*f_c/6000)/1530000);
							g=vv;
							b=vv;
							c=255;
							m=255;
							y=(short) (255 - pc*f_c/1530000);
							break;
						case 4:
							f_c=6000-(h-24000);
							r=vv;
							g=(short) (vv - p*(6000-f_c*f_c/6000)/1530000);
							b=vv;
							c=255;
							m=255;
							y=(short) (255 - pc*f_c/1530000);
							break;
						case 5:
							f_c=h-30000;
							r=vv;
							g=(short) (vv - p*(6000-f_c*f_c/6000)/1530000);
							b=vv;
							c=(short) (255 - pc*f_c/1530000);
							m=255;
							y=255;
							break;
					}
				}else{
					b=g=r=vv;
					c=255;
					m=255;
					y=255;
				}
				out[0]= r;
				out[1]= g;
				out[2]= b;
				out[3]= v_ww;
				out[4]= c;
				out[5]= m;
				out[6]= y;
				return out;
			}

	/**
	 * Kinds other than 0 and 1 are subsets only of an identical tuple, which then returns true.
	 * Mixed kinds 0 and 1 are compared by channel count (size minus offset), and the first range
	 * must start no later than the second. The counts 1, 3 and 4 accept any large enough second
	 * count, and counts 5 and 6 use fixed variant pairings. Example: size1=4, offset1=0 against
	 * size2=8, offset2=1 gives counts 4 and 7, which is a subset.
	 */
	public final static boolean isColorSubset(int size1, int offset1, int variant1, int kind1, int size2, int offset2, int variant2, int kind2){
				boolean subset=false;
				// When either kind falls outside 0 and 1 but the tuples differ, subset stays
				// false.
				if((kind1!=0 && kind1!=1) || (kind2!=0 && kind2!=1)){
					// other kinds only match when identical
					if(kind1==kind2 && size1==size2 && offset1==offset2 && variant1==variant2){
						return true;
					}
				}else if(offset1<=offset2){
					int count1=size1-offset1;
					int count2=size2-offset2;
					switch(count1){
						case 1:
							// A single channel counts as a subset of another single channel or of
							// any layout with at least four channels, but not of two or three.
							if(count2==1 || count2>=4)subset=true;
							break;
						case 3:
							if(count2>=3)subset=true;
							break;
						case 4:
							if(count2>=4)subset=true;
							break;
						case 5:
							// A count of 5 matches another 5 only on equal variants. From variant
							// 0 it also matches a count of 6 with variant 3 or 4, or a count of 7
							// with variant 0.
							if(variant1==variant2 && count2==5)subset=true;
							else if(variant1==0 && count2==6 && variant2==3)subset=true;
							else if(variant1==0 && count2==6 && variant2==4)subset=true;
							else if(variant1==0 && count2==7 && variant2==0)subset=true;
							break;
						case 6:
							if(variant1==variant2 && count2==6)subset=true;
							else if(variant1==0 && count2==7 && variant2==1)subset=true;
							else if(variant1==1 && count2==7 && variant2==1)subset=true;
							else if(variant1==2 && count2==7 && variant2==1)subset=true;
							else if(variant1==5 && count2==7 && variant2==2)subset=true;
							else if(variant1==1 && count2==7 && variant2==2)subset=true;
							break;
						default:
							// Every count without its own case, including 2 and 7, needs the same
							// count and variant.
							if(count1==count2 && variant1==variant2)subset=true;
							break;
					}
				}
				return subset;
			}

	/**
	 * Builds an AWT Color after clamping each component to 0..255 on its own. For example, (300,
	 * -5, 128) becomes (255, 0, 128) and writes one verbose log line listing the requested values.
	 */
	public final static Color createValidColor(int red, int green, int blue){
				if(red<0 || red>255 || green<0 || green>255 || blue<0 || blue>255){
					ErrorLog.getInstance().logVerbose("Out of range color values were specified: red=" + red + ", green=" + green + ", blue=" + blue);
				}
				// Clamping after the log keeps the original values in the message while the Color
				// constructor gets only in-range values.
				int r=Math.max(0, Math.min(255, red));
				int g=Math.max(0, Math.min(255, green));
				int b=Math.max(0, Math.min(255, blue));
				return new Color(r, g, b);
			}

}
