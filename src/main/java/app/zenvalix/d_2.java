package app.zenvalix;

/** The push notification handler the app hands to the push SDK. */
public class d_2 {
}
