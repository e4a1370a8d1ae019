/*
 * Builds ShowArticle with Robolectric's runner alone, outside StandInTest and with no intent
 * extras, and checks that its back button finishes the screen.
 */
package dst.net.droid;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowArticleTest {
    @Test
    public void backClosesTheScreen() {
        ShowArticle article = Robolectric.buildActivity(ShowArticle.class).setup().get();
        article.findViewById(R.id.buttonArticleBack).performClick();
        assertTrue(article.isFinishing());
    }
}
