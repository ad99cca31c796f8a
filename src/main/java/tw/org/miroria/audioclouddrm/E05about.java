/*
 * Shows the about screen with a custom title and scales the icon button's image to one third of
 * the screen's shorter side, so the icon keeps the same size in portrait and landscape.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageButton;

public class E05about extends Activity {

    //B01about 系統資訊頁面
    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);    

        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.b01about);	
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_none);

        DisplayMetrics  dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;   
        int screenHeight = dm.heightPixels; 

        // Using the smaller dimension makes the result independent of orientation.
        if ( screenWidth < screenHeight ) {
            // 桌面Icon
            FixIcon(screenWidth,3,R.id.icon_About,R.drawable.icon_128);            
        } else {
            // 桌面Icon
            FixIcon(screenHeight,3,R.id.icon_About,R.drawable.icon_128);            
        }

    }//------------------------------
    //---------------------------------------------------------------------------------------
    public void FixIcon(
            //目標寬度--手機螢幕大小
            int targetWidth , 
            //目標寬度佔手機螢幕幾等份--iDIV
            int iDIV ,                                                             
            //imgbutton ID                                                       
            int imgbutton ,                          
            //icon    ID                        
            int icon ) {

        // 桌面Icon 

        Bitmap bmpOrg01 = BitmapFactory.decodeResource(getResources(),              
                icon );              
        int widthOrg01 = bmpOrg01.getWidth();          
        int heightOrg01 = bmpOrg01.getHeight();           
        // The target width is targetWidth / iDIV as a float, e.g. 1080 / 3 = 360 px. The same
        // factor is applied to the height to keep the aspect ratio, e.g. a bitmap 120 px wide is
        // scaled by 3.0 on both axes.
        float newWidth01 = (float) targetWidth / iDIV ;          
        float scaleWidth01 =  newWidth01 / widthOrg01;          
        float scaleHeight01 = scaleWidth01 ;         
        Matrix matrix01 = new Matrix();          
        matrix01.postScale( scaleWidth01, scaleHeight01);            
        // The whole source bitmap is scaled, and the filter flag smooths the resized pixels.
        Bitmap resizedBitmap01 = Bitmap.createBitmap(bmpOrg01, 0, 0,        
                widthOrg01, heightOrg01, matrix01, true);          

        // The id passed in must belong to an ImageButton in the b01about layout.
        ImageButton iconButton = (ImageButton)findViewById( imgbutton ); 
        iconButton.setImageBitmap(resizedBitmap01);                             

    }
}//---------------------------------------------
