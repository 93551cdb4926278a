package com.priverix.polocpi;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.splunk.mint.Mint;
import com.priverix.polocpi.helpers.Api;
import com.priverix.polocpi.helpers.Arrays;
import com.priverix.polocpi.helpers.Formats;

/**
 * Application subclass. Activities cast getApplicationContext() to Base, which works only when
 * this class is the app's application.
 */
public class Base extends Application {

  // region *** PROPERTIES ***

  // region Android
  public Resources              resources;
  public SharedPreferences      prefs;
  // endregion

  // region Local
  public static Typeface        fontAwesome;
  public Arrays                 arrays;
  public Api                    api;
  public Formats                formats;
  // endregion

  // endregion

  // region *** LIFE CYCLE ***

  /**
   * In the creation of the application we create the necessary resources;
   */
  @Override public void onCreate() {
    super.onCreate();
    // Runs before any activity is created, so the fields are set by the time screens read them.
    initResources();
  }

  // endregion

  // region *** IMPLEMENTATIONS ***

  /**
   * Initiates all the necessary resources, such as typefaces, session for mint.io, preferences.
   */
  private void initResources() {

    // Init the Mint.io session;
    Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
    // Starts Firebase from the google_* string resources (no merged FirebaseInitProvider runs);
    FirebaseApp.initializeApp(this);
    // Instantiate the preferences;
    prefs       = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    // Creates a new FontAWesome Typeface
    fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
    // New instance of the API
    api         = new Api(getApplicationContext());
    // new instance of the Resources
    resources   = getResources();
    // New instance of Arrays;
    arrays      = new Arrays();
    // New instance of the Formats;
    formats     = new Formats();
  }
  // endregion

  // region *** UTILS ***

  /**
   * This function sets either bold or regular typeFace for TextView
   * @param view  TextView that need to hage the typeFace
   * @param isBold defines if the typeFace should be bold or regular
   */
  public static void setTypeFace(TextView view, boolean isBold) {
    if (isBold) {
      // If the font has no bold face, the framework synthesizes bold.
      view.setTypeface(fontAwesome, Typeface.BOLD);
    } else {
      view.setTypeface(fontAwesome);
    }
  }

  /**
   * This function sets either bold or regular typeFace for Button
   * @param view  Button that need to hage the typeFace
   * @param isBold defines if the typeFace should be bold or regular
   */
  public static void setTypeFace(Button view, boolean isBold) {
    if (isBold) {
      view.setTypeface(fontAwesome, Typeface.BOLD);
    } else {
      view.setTypeface(fontAwesome);
    }
  }

  /**
   * This function sets either bold or regular typeFace for EditText
   * @param view  EditText that need to have the typeFace
   * @param isBold defines if the typeFace should be bold or regular
   */
  public static void setTypeFace(EditText view, boolean isBold) {
    if (isBold) {
      view.setTypeface(fontAwesome, Typeface.BOLD);
    } else {
      view.setTypeface(fontAwesome);
    }
  }

  // endregion
}
