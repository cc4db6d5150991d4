/*
 * Tests the MelneTor training window end to end by building it, showing it and driving its
 * controls on the Swing event thread, then reading the plain text of its editor pane. Each test
 * gets a fresh window from open, and close stops its countdown timer and disposes the dialog and
 * the frame. Helpers pick a mode and a variant and press the start button, type answers and fire
 * the answer field's action, advance the countdown by calling its listener directly, and parse the
 * shown task with regular expressions to compute the expected answer. Assertions then read the
 * counters and the error list the window keeps.
 */
package MelneTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.MediaTracker;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the real window on the event thread, as main starts it. */
public class MelneTorUITest {

    /**
     * A test body that may throw checked exceptions as well as assertion errors, so edt can carry
     * either back to the test thread.
     */
    interface Step {
        void run() throws Throwable;
    }

    MelneTorUI ui;

    /**
     * Runs the step with invokeAndWait, blocking until it ends, and catches any Throwable on the
     * event thread so that a failed assertion fails the test rather than going to the event
     * thread's handler; a one-element array holds it because the lambda cannot assign a captured
     * local.
     */
    static void edt(Step step) throws Throwable {
        Throwable[] failed = new Throwable[1];
        EventQueue.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    @Before
    public void open() throws Throwable {
        edt(() -> {
            ui = new MelneTorUI();
            ui.setVisible(true);
        });
    }

    @After
    public void close() throws Throwable {
        edt(() -> {
            // The timer is stopped first so no tick reaches a disposed window; the dialog is its
            // own window and needs its own dispose.
            ui.timer.stop();
            ui.jDialog1.dispose();
            ui.dispose();
        });
    }

    /** The text the pane shows, without markup. */
    String shown() throws Exception {
        Document doc = ui.jEditorPane1.getDocument();
        // The whole document text drops the markup, and the tests match the breaks between blocks
        // as "\n", as in "Версия\n2.2.1".
        return doc.getText(0, doc.getLength());
    }

    /**
     * The variant is set after the mode because choosing a mode refills jComboBox1 (its item count
     * changes with the mode); jButton1 is the dialog's start button, so this starts a session
     * without showing the dialog.
     */
    void start(int mode, int variant) {
        ui.jCmbModeAction.setSelectedIndex(mode);
        ui.jComboBox1.setSelectedIndex(variant);
        ui.jButton1.doClick();
    }

    void answer(String text) {
        ui.jTxfTableMultiAns.setText(text);
        // Fires the field's action listeners, as pressing Enter in it would.
        ui.jTxfTableMultiAns.postActionEvent();
    }

    /** One tick of the countdown, after which "Завершить" is enabled. */
    void tick() {
        // The listener gets a null event, so this relies on it not reading the event.
        ui.timer_task.actionPerformed(null);
    }

    /** Presses "Завершить" once the first tick has enabled it. */
    void finish() {
        // Without the tick the button is still disabled, and doClick on a disabled button fires no
        // action.
        tick();
        ui.jButton2.doClick();
    }

    /**
     * Finds the first match in the shown text and fails with that whole text as the message when
     * there is none; the matcher is returned so callers can read its groups.
     */
    Matcher task(String regex) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(shown());
        assertTrue(shown(), m.find());
        return m;
    }

    /** Reads "A op B = ?" and returns the right answer. */
    int mentalTask() throws Exception {
        // For "12 x 3 = ?" a is 12, b is 3 and the result is 36; for "/" the division must also be
        // exact, so "15 / 4 = ?" fails.
        Matcher m = task("(\\d+) ([-+x/]) (\\d+) = \\?");
        int a = Integer.parseInt(m.group(1));
        int b = Integer.parseInt(m.group(3));
        switch (m.group(2)) {
            case "+": return a + b;
            case "-": return a - b;
            case "x": return a * b;
            default: assertEquals(0, a % b); return a / b;
        }
    }

    @Test
    public void startShowsAboutPage() throws Throwable {
        edt(() -> {
            assertEquals("MelneTor", ui.getTitle());
            assertEquals("О программе", ui.jCmbModeAction.getSelectedItem());
            assertFalse(ui.jButton2.isEnabled());
            assertEquals(MediaTracker.COMPLETE, ui.ico_app.getImageLoadStatus());
            // The icon path is only in the markup, while the version, licence and link are checked
            // in the plain text.
            assertTrue(ui.jEditorPane1.getText().contains("profile_arith.png"));
            for (String s : new String[]{"MelneTor", "Версия\n2.2.1", "Лицензия\nGNU GPL", "http://melnetor-site.example"}) {
                assertTrue(s, shown().contains(s));
            }
        });
    }

    @Test
    public void hoveringLinkShowsItsAddress() throws Throwable {
        edt(() -> {
            URL url = new URL("http://melnetor-site.example");
            // ENTERED must set the tooltip to the link's address, and EXITED must clear it to
            // null.
            ui.jEditorPane1.fireHyperlinkUpdate(new HyperlinkEvent(ui.jEditorPane1, HyperlinkEvent.EventType.ENTERED, url));
            assertEquals(url.toString(), ui.jEditorPane1.getToolTipText());
            ui.jEditorPane1.fireHyperlinkUpdate(new HyperlinkEvent(ui.jEditorPane1, HyperlinkEvent.EventType.EXITED, url));
            assertNull(ui.jEditorPane1.getToolTipText());
        });
    }

    @Test
    public void choosingModeShowsItsPageAndVariants() throws Throwable {
        edt(() -> {
            // Entries belong to modes 1 to 4: the mode 2 page lists multiples of 9, and the mode 3
            // page lists squares from 8100 (90²) to 9801 (99²).
            String[] marks = {"Сложение", "\n9\n18\n27\n36\n45\n54\n63\n72\n81", "\n9\n8100\n8281\n8464\n8649\n8836\n9025\n9216\n9409\n9604\n9801", "Признак делимости на 101."};
            int[] variants = {5, 11, 2, 5};
            for (int mode = 1; mode <= 4; mode++) {
                ui.jCmbModeAction.setSelectedIndex(mode);
                assertTrue(shown(), shown().contains(marks[mode - 1]));
                assertEquals(variants[mode - 1], ui.jComboBox1.getItemCount());
                // Any mode other than the about page must enable "Начать".
                assertTrue(ui.jButton2.isEnabled());
            }
        });
    }

    @Test
    public void dialogStartsSessionByEnterAndEscapeClosesIt() throws Throwable {
        // The button press is queued with invokeLater rather than run through edt, so the test
        // thread is free to poll for up to 250 × 20 ms = 5 s until the dialog shows.
        edt(() -> ui.jCmbModeAction.setSelectedIndex(1));
        // Escape comes first and must close the dialog without starting; Enter then starts the
        // session checked afterwards.
        for (int key : new int[]{KeyEvent.VK_ESCAPE, KeyEvent.VK_ENTER}) {
            EventQueue.invokeLater(() -> ui.jButton2.doClick());
            for (int i = 0; i < 250 && !ui.jDialog1.isShowing(); i++) {
                Thread.sleep(20);
            }
            edt(() -> {
                assertTrue(ui.jDialog1.isShowing());
                assertEquals("Начать тренировку", ui.jDialog1.getTitle());
                SpinnerNumberModel time = (SpinnerNumberModel) ui.optGeneralTime.getModel();
                assertEquals(60, time.getNumber());
                assertEquals(10, time.getMinimum());
                ui.jButton1.dispatchEvent(new KeyEvent(ui.jButton1, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
                assertFalse(ui.jDialog1.isVisible());
            });
        }
        edt(() -> {
            mentalTask();
            assertTrue(ui.jPanel1.isVisible());
            assertEquals("Осталось до завершения: 60 сек.", ui.jLabelInfo.getText());
            assertFalse(ui.jCmbModeAction.isEnabled());
            assertEquals("Завершить", ui.jButton2.getText());
        });
    }

    @Test
    public void mentalArithmeticCountsRightAndLogsWrong() throws Throwable {
        edt(() -> {
            start(1, 0);
            answer(String.valueOf(mentalTask()));
            assertEquals(1, ui.count_positive);
            // The right result plus one is always wrong. The task text is read before answering
            // because answering replaces it: for "8 + 5 = ?" the answer "14" must be logged in an
            // entry that starts with "8 + 5 =".
            String wrong = mentalTask() + 1 + "";
            String task = task("(.*) = \\?").group(1);
            answer(wrong);
            assertEquals(1, ui.count_positive);
            assertEquals(1, ui.list_error.size());
            assertTrue(ui.list_error.get(0).startsWith(task + " =") && ui.list_error.get(0).contains(wrong));
        });
    }

    @Test
    public void mentalArithmeticVariantsGiveTheirOperation() throws Throwable {
        edt(() -> {
            String[] signs = {"+", "-", "x", "/"};
            // Variants 1 to 4 give +, -, x and / in that order, with no negative result;
            // count_positive reaching 20 in every round shows that finishing and starting again
            // resets it.
            for (int variant = 1; variant <= 4; variant++) {
                start(1, variant);
                for (int i = 0; i < 20; i++) {
                    assertEquals(signs[variant - 1], task("\\d+ (.) \\d+ = \\?").group(1));
                    int right = mentalTask();
                    assertTrue(right >= 0);
                    answer(String.valueOf(right));
                }
                assertEquals(20, ui.count_positive);
                finish();
            }
            assertTrue(ui.list_error.isEmpty());
        });
    }

    @Test
    public void emptyAnswerSkipsAndTextIsIgnored() throws Throwable {
        edt(() -> {
            // count is 1 once the first task shows and stays 1 after "abc", so non-numeric text is
            // not taken; an empty answer moves on to the next task, scoring nothing and logging no
            // error.
            start(1, 1);
            answer("abc");
            assertEquals(1, ui.count);
            answer("");
            assertEquals(2, ui.count);
            finish();

            start(2, 0);
            answer("abc");
            assertEquals(1, ui.count);
            for (int i = 0; i < 200; i++) {
                Matcher m = task("(\\d+) x (\\d+) = \\?");
                // In variant 0 of mode 2 both factors stay single digits from 1 to 9 over 200
                // tasks.
                assertTrue(m.group(), m.group(1).matches("[1-9]") && m.group(2).matches("[1-9]"));
                answer("");
            }
            assertEquals(0, ui.count_positive);
            assertTrue(ui.list_error.isEmpty());
        });
    }

    @Test
    public void multiplicationTableWithFixedMultiplicandEndsByButton() throws Throwable {
        edt(() -> {
            // Variant 7 fixes the first factor at 7. One right answer and "100", which no 7 × k up
            // to 63 equals, give 2 tasks and 50 %, and the error line shows the typed value and
            // then the right product.
            start(2, 7);
            Matcher m = task("7 x ([1-9]) = \\?");
            answer(String.valueOf(7 * Integer.parseInt(m.group(1))));
            m = task("7 x ([1-9]) = \\?");
            answer("100");
            finish();
            assertTrue(shown(), shown().contains("Количество заданий:\n2 шт."));
            assertTrue(shown(), shown().contains("Успешность:\n50 %"));
            assertTrue(shown(), shown().contains("7 x " + m.group(1) + " =100 " + 7 * Integer.parseInt(m.group(1))));
            assertEquals("Начать", ui.jButton2.getText());
        });
    }

    @Test
    public void squaresAndRootsAreChecked() throws Throwable {
        edt(() -> {
            start(3, 0);
            int n = Integer.parseInt(task("(\\d+)² = \\?").group(1));
            answer(String.valueOf(n * n));
            assertEquals(1, ui.count_positive);
            finish();
            start(3, 1);
            int square = Integer.parseInt(task("√(\\d+) = \\?").group(1));
            // A root here is at least 10, so "1" is always a wrong answer.
            answer(String.valueOf((int) Math.sqrt(square)));
            answer("1");
            assertEquals(1, ui.count_positive);
            assertEquals(1, ui.list_error.size());
        });
    }

    @Test
    public void squaresAskEveryNumberFrom10To99() throws Throwable {
        edt(() -> {
            for (int variant = 0; variant < 2; variant++) {
                start(3, variant);
                boolean asked99 = false;
                // 2000 skipped tasks must all fall in 10..99 and include 99, showing that the top
                // of the range is reached; the roots variant must always show perfect squares.
                for (int i = 0; i < 2000; i++) {
                    int n = Integer.parseInt(task(variant == 0 ? "(\\d+)² = \\?" : "√(\\d+) = \\?").group(1));
                    if (variant == 1) {
                        assertEquals(n, (int) Math.pow((int) Math.sqrt(n), 2));
                        n = (int) Math.sqrt(n);
                    }
                    assertTrue("asked " + n, n >= 10 && n <= 99);
                    asked99 |= n == 99;
                    answer("");
                }
                assertTrue(asked99);
                finish();
            }
        });
    }

    @Test
    public void divisibilityCountsEachDivisorNamed() throws Throwable {
        edt(() -> {
            start(4, 0);
            int x = Integer.parseInt(task("^\\s*(\\d+)").group(1));
            String typed = "";
            int named = 0;
            for (int d = 2; d <= 10; d++) {
                if (x % d == 0) {
                    // Separators cycle through space, comma, dot and semicolon: for 12 the typed
                    // text is "2,3.4;6".
                    typed += (named > 0 ? " ,.;".substring(named % 4, named % 4 + 1) : "") + d;
                    named++;
                }
            }
            answer(typed);
            // A number with no divisor in 2..10 and an empty answer still scores one.
            assertEquals(Math.max(named, 1), ui.testForDiv_count_positive);
            assertTrue(ui.list_error.isEmpty());
            assertTrue(shown().contains("2, 3, 4, 5, 6, 7, 8, 9, 10"));
        });
    }

    @Test
    public void divisibilityScoresWrongIncompleteAndEmptyAnswers() throws Throwable {
        edt(() -> {
            start(4, 0);
            // the number shown, the answer typed, then the totals of divisors and of those named
            Object[][] answers = {
                {11, "", 1, 1},             // no divisor in 2..10, nothing typed: right
                {11, "2", 2, 1},            // a number where none divides
                {4, "4 3", 4, 2},           // 2 missing, 3 wrong
                {12, "2 3 4 6 8", 8, 6},    // all of 2, 3, 4, 6 and one more
                {12, "", 12, 6},            // none named
                {12, "2, 3  4;6", 16, 10},  // separators repeated: right
                {9, "3 девять", 18, 11},    // a word for a divisor
            };
            // Setting X replaces the shown number, and the answer is checked against it. Totals
            // accumulate: count adds the number of divisors from 2 to 10, or 1 when there are
            // none, and positive adds each right divisor named, with wrong or extra ones taking
            // nothing away.
            for (Object[] a : answers) {
                ui.X = (Integer) a[0];
                answer((String) a[1]);
                assertEquals(a[2], ui.testForDiv_count);
                assertEquals(a[3], ui.testForDiv_count_positive);
            }
            // Every row except the first and the one with repeated separators is logged; entry 1
            // is the row for 4, showing "÷" as an entity and the typed list in red.
            assertEquals(5, ui.list_error.size());
            assertTrue(ui.list_error.get(1).startsWith("4 &#247; <span style='color:red;'>[4, 3]</span>"));
        });
    }

    @Test
    public void countdownEndShowsStatisticsAndResets() throws Throwable {
        edt(() -> {
            start(1, 1);
            answer(String.valueOf(mentalTask()));
            answer(String.valueOf(mentalTask() + 1));
            // After one tick the label shows 59; 59 more reach zero and stop the timer. Two tasks
            // over 60 s give an average of 30 s, and one right answer out of two gives 50 %.
            tick();
            assertEquals("Осталось до завершения: 59 сек.", ui.jLabelInfo.getText());
            for (int i = 0; i < 59; i++) {
                tick();
            }
            assertFalse(ui.timer.isRunning());
            for (String s : new String[]{"Статистика", "Количество заданий:\n2 шт.", "Общее время:\n60 сек.", "Среднее время ответа:\n30 сек.", "Успешность:\n50 %", "Ошибки"}) {
                assertTrue(shown(), shown().contains(s));
            }
            assertTrue(ui.jCmbModeAction.isEnabled());
            assertFalse(ui.jPanel1.isVisible());
            assertEquals("Начать", ui.jButton2.getText());
        });
    }
}
