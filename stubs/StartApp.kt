/*
 * Starts the app on the device stand-in: MainActivity under Robolectric, on Wi-Fi (Device), against the
 * server stand-in (stubs/SolvilixServer.java, started beforehand). It clicks the texts given in
 * -Dclicks (comma-separated), waits -Dwait seconds (default 8) after each while the device's clock runs,
 * and after the start and each click writes the screen to target/screens/NN.png and prints the texts
 * that it shows. See the README.
 */
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import com.example.cartifyoperatorlauncher.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        Device.onWifi()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        val clicks = System.getProperty("clicks", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        show(scenario, 0)
        clicks.forEachIndexed { index, text ->
            compose.onAllNodesWithText(text)[0].performClick()
            repeat(Integer.getInteger("wait", 8) * 10) {
                compose.waitForIdle()
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
            show(scenario, index + 1)
        }
    }

    private fun show(scenario: ActivityScenario<MainActivity>, step: Int) {
        compose.waitForIdle()
        val file = File("target/screens/%02d.png".format(step)).apply { parentFile.mkdirs() }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }.toList()
        }
        println("Screen $step ($file): " + texts.joinToString(" | "))
    }
}
