/*
 * Stand-in for material-menu (com.balysv.materialmenu, copied into the app as third.com.balysv...),
 * which no registry serves: the icon states, named "g" (IconState) in the app's copy.
 */
package third.com.balysv.materialmenu;

public enum g {
    BURGER, ARROW, X, CHECK
}
