import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The tests share one MIDlet in one JVM; the menu tests come last, as they end with Exit.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ShotTest.class, RulesTest.class, GameTest.class, MenuTest.class})
public class AllTests {
}
