/*
 * Runs a Swing arithmetic trainer: a mode combo picks a help page or one of four drills (mental
 * arithmetic, multiplication table, squares and roots, divisibility), and melnetor_set_model fills
 * the variant combo and renders that mode's help. Starting goes through a modal dialog whose
 * accept button calls melnetor_start_finish, which clears list_error, generates the first task and
 * starts a one-second Swing Timer. Each Enter in the answer field reaches melnetor_check_answer,
 * whose per-mode checker scores the answer against the shared X, Y or R, records a wrong one in
 * list_error and generates the next task. When the countdown ends or the user presses the finish
 * button, show_result renders statistics from the counters and reset clears them afterwards, so
 * that order matters.
 */
package MelneTor;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * One window holds the whole trainer state; the handlers, the Swing Timer and the startup code all
 * run on the Swing event thread, so the shared fields are read and written there without locking.
 */
public class MelneTorUI extends javax.swing.JFrame {

    /**
     * First operand of the current task; in divisibility mode it is the number being tested, and
     * in the root variant it holds the square.
     */
    int X;      // Задаваемая модулем величина-1
    /**
     * Second operand, used by mental arithmetic and the multiplication table, whose checker
     * compares against X * Y.
     */
    int Y;      // Задаваемая модулем величина-2
    /**
     * Expected answer for mental arithmetic only, set by generationNumbers; the other modes
     * recompute their answer from X and Y at check time.
     */
    int R;      // Ответ
    /**
     * Plain text of the current mental-arithmetic expression, e.g. "40 - 15", set by displayExp
     * and reused when a wrong answer is logged.
     */
    String display = "";
    // статистика
    double time_sum = 0;            // Общее время
    double time_start = 0;          // Время старта
    double time_end = 0;            // Время финиша
    double time_middle = 0;         // Среднее время ответа
    /**
     * Current variant model; each mode setter replaces it together with jComboBox1's model, and
     * generate_test_for_divisibility reads labels from it, so it must be the model on screen.
     */
    DefaultComboBoxModel tableMulti_dcbm = new DefaultComboBoxModel();      // Модель для комбо бокса
    /**
     * Formats statistics with at most two decimals, e.g. 88.888 as 88.89 and 3.0 as 3.
     */
    DecimalFormat df = new DecimalFormat("0.##");
    /**
     * Counts generated tasks, not answered ones: each generator increments it, the first task
     * included, which is why show_result subtracts one; zero also marks the idle state for
     * btns_control.
     */
    int count = 0;              //  Количество заданий в режиме тренировки
    /**
     * Correct answers in the arithmetic, table and square modes; divisibility scoring uses its own
     * pair of counters declared further down.
     */
    int count_positive = 0;     //  Количество правильных ответов
    /**
     * Loaded from a resource next to this class and used as the frame and dialog icon.
     */
    ImageIcon ico_app = new javax.swing.ImageIcon(getClass().getResource("profile_arith.png"));
    /**
     * Divisor candidates for the divisibility drill, set by set_arr_test_for_div from the chosen
     * variant when training starts.
     */
    int[] ar_test_for_div = null;                 // массив для проверки делимости
    /**
     * HTML fragments, one per wrong answer, cleared at each start and listed by show_result.
     */
    List<String> list_error = new ArrayList<String>();
    
    /**
     * Shown as the window title and on the about page.
     */
    String app_name = "MelneTor";
    
    // настройка кнопок при старте и финише тренировки////////////// 
    public void btns_control(){
        // The main button's label doubles as the start/finish state that melnetor_start_finish
        // tests by text, so it must read exactly "Начать" when idle and "Завершить" while a task
        // is out.
        if (count == 0){ 
            jButton2.setText("Начать");
            jTxfTableMultiAns.setEnabled(false);
        } else {
            jButton2.setText("Завершить");
            jTxfTableMultiAns.setEnabled(true);
            // Focus moves to the field so the user can type the first answer at once.
            jTxfTableMultiAns.requestFocus();
        }
    }
    
    /**
     * Returns the window to its idle state; it must run after show_result has read the counters,
     * or the statistics would come out empty. It also hides the answer panel and unlocks the mode
     * combo that melnetor_start_finish locked.
     */
    public void reset() {
        time_start = 0;
        time_end = 0;
        time_sum = 0;
        count = 0;
        count_positive = 0;
        // The divisibility counters are declared further down but are zeroed here with the others.
        testForDiv_count = 0;
        testForDiv_count_positive = 0;
        jTxfTableMultiAns.setText(null);
        jCmbModeAction.setEnabled(true);
        btns_control();
        jPanel1.setVisible(false);
    }
    
    /**
     * Index 0 means a random multiplicand; indices 1 to 10 hold Integer values that
     * table_multi_generate parses back from the selected item's text.
     */
    private void table_multi_setMultiplierToComboBox(){
        tableMulti_dcbm = new DefaultComboBoxModel();
        tableMulti_dcbm.addElement("Случайное множимое");
        for (int i = 1; i < 11; i++) {
            tableMulti_dcbm.addElement(i);
        }
        jComboBox1.setModel(tableMulti_dcbm);
    }
    
    /**
     * Index 0 asks for a square and index 1 for a root; square_table_generate and
     * square_table_checkAnswer both switch on that index.
     */
    private void table_squareTable(){
        tableMulti_dcbm = new DefaultComboBoxModel();
        tableMulti_dcbm.addElement("<html><div style='font-size:12pt;'>x &#178;</div></html>");
        tableMulti_dcbm.addElement("<html><div style='font-size:12pt;'>&#8730;x</div></html>");
        jComboBox1.setModel(tableMulti_dcbm);
    }
    
    /**
     * Label order must match set_arr_test_for_div and the size switch in
     * generate_test_for_divisibility: index i refers to the same divisor group in all three, and
     * index 4 is the union of the first four.
     */
    private void set_dcbm_testForDivisibilty(){
        tableMulti_dcbm = new DefaultComboBoxModel();
        tableMulti_dcbm.addElement("2, 3, 4, 5, 6, 7, 8, 9, 10");
        tableMulti_dcbm.addElement("11, 12, 13, 14, 15, 17, 18, 19");
        tableMulti_dcbm.addElement("20, 23, 25, 27, 29, 30, 31, 37");
        tableMulti_dcbm.addElement("41, 50, 59, 79, 99, 100, 101, 1000");
        // generate_test_for_divisibility relies on this being the last entry when it joins the
        // other labels for the all-groups variant.
        tableMulti_dcbm.addElement("все признаки делимости");
        jComboBox1.setModel(tableMulti_dcbm);
    }
    
    /**
     * Index 0 picks a random operation for each task; getArithAct maps indices 1 to 4 onto
     * operation codes 0 to 3.
     */
    private void mental_calculate_model(){
        tableMulti_dcbm = new DefaultComboBoxModel();
        tableMulti_dcbm.addElement("Случайное действие");
        tableMulti_dcbm.addElement("A + B");
        tableMulti_dcbm.addElement("A - B");
        tableMulti_dcbm.addElement("A * B");
        tableMulti_dcbm.addElement("A / B");
        jComboBox1.setModel(tableMulti_dcbm);
    }
    
    /**
     * Rebuilds the variant combo for the selected mode and renders its help page; the about page
     * at index 0 has no drill, so the start button is disabled there and re-enabled for every
     * other mode.
     */
    private void melnetor_set_model() {
        int mode = jCmbModeAction.getSelectedIndex();
        jButton2.setEnabled(true);
        switch (mode) {
            case 0: {// О программе
                jButton2.setEnabled(false);
                break;
            }
            case 1: {// Работа в уме
                mental_calculate_model();
                break;
            }
            case 2: {// Таблица умножения
                table_multi_setMultiplierToComboBox();
                break;
            }
            case 3: {// Квадраты и корни чисел
                table_squareTable();
                break;
            }
            case 4: {// Признаки делимости
                set_dcbm_testForDivisibilty();
                break;
            }
        }
        // For mode 0 helper installs an empty variant model itself, since no setter above runs for
        // it.
        helper(mode);
    }
    
    /**
     * Returns a factor from 1 to 9 for the multiplication table. A first draw of 1 is redrawn once
     * with ArithRandomizer, whose randomInt(8) + 1 also lies in 1..9, so 1 stays possible but
     * becomes rarer.
     */
    int getRandomNumber() {
        Random r = new Random();
        int n = r.nextInt(9) + 1;

        if (n == 1) {
            // Seeded from the current time in milliseconds cut to an int, which may be negative;
            // randomInt handles either sign through Math.abs.
            ArithRandomizer ram = new ArithRandomizer((int) new java.util.Date().getTime());
            n = ram.randomInt(8) + 1;
        }
        return n;
    }
    
    /**
     * Maps the variant index to an operation code: 0 add, 1 subtract, 2 multiply, 3 divide, as
     * generationNumbers and displayExp use them. Index 0 draws one of the four codes anew for each
     * task; an index outside 0..4 yields 0, addition.
     */
    int getArithAct(int selIdx){
        int result = 0;
        switch (selIdx) {
            // Генерация по умолчанию
            case 0: {
                Random rStd = new Random();  // Стандартный генератор псевдослучайных чисел
                result = rStd.nextInt(4);
                break;
            }
            case 1: {
                result = 0;
                break;
            }
            case 2: {
                result = 1;
                break;
            }
            case 3: {
                result = 2;
                break;
            }
            case 4: {
                result = 3;
                break;
            }
        }
        return result;
    }
    
    /**
     * Generates one mental-arithmetic task: draws X and Y with ranges chosen per operation,
     * computes the expected answer into R, shows the expression and counts the task. The checker
     * compares only against R, so R must be recomputed whenever X or Y change.
     */
    private void generationNumbers() {
        int selIdx = jComboBox1.getSelectedIndex();
        int arithAction = getArithAct(selIdx);
        // Случайное число
        Random rStd = new Random();  // Стандартный генератор псевдослучайных чисел
        // One randomizer serves all draws below; each randomInt call advances its seed, so X and Y
        // come from successive values of one sequence seeded by a single clock reading.
        ArithRandomizer r = new ArithRandomizer((int) new java.util.Date().getTime());
        ////////////////////////Генерация величин//////////////////////////////////
        if (arithAction == 1 || arithAction == 3) {
            // Вычитание или Деление - генерируем двузначные числа
            X = r.randomInt(90) + 10;
            // For division the dividend is replaced by a value from getArDiv's table, which holds
            // only products of two factors in 2..9, so a one-digit divisor with no remainder
            // usually exists.
            if (arithAction == 3) {
                // getArDiv always returns one of its table values, e.g. 56, so the dividend ends
                // up in 4..81 whatever nextInt drew.
                X = rStd.nextInt(81);
                X = getArDiv(X);
            }
        } else {
            // Генерируем числа от 0 до 99
            X = r.randomInt(99);
        }
        // For multiplication and division Y is one digit: randomInt(8) + 1 lies in 1..9.
        if (arithAction == 2 || arithAction == 3) {
            // Если Умножение или Деление - Y однозначное
            Y = r.randomInt(8) + 1;
            if (Y == 0) {
                Y = 1;
            }
            // When Y does not divide X, the loop counts down from 9 to 3 and the last match wins,
            // so Y becomes the smallest divisor of X in 3..9: X = 28, Y = 5 matches 7 and then 4,
            // giving 28 / 4. If nothing in 3..9 divides X, as for X = 23 in a multiplication task,
            // Y keeps its draw.
            if ((X % Y) != 0) {
                for (int j = 9; j > 2; j--) {
                    if ((X % j) == 0) {
                        Y = j;
                    }
                }
            }
        } else {
            // Addition and subtraction draw Y in 0..99.
            Y = r.randomInt(99);
        }
        // Swapping keeps the difference non-negative: X = 15, Y = 40 becomes 40 - 15 with R = 25.
        if (arithAction == 1){
            // Если Вычитание и второй множитель больше первого то
            if (Y > X) {
                int temp = X;
                X = Y;
                Y = temp;
            }
        }
        ////////////////////////Вычисление результатов///////////////////////////////
        switch (arithAction) {
            case 0: {
                R = X + Y;
                break;
            }
            case 1: {
                R = X - Y;
                break;
            }
            case 2: {
                R = X * Y;
                break;
            }
            case 3: {
                // Every table dividend has a divisor in 3..9, so Y divides X here and the integer
                // quotient is exact, e.g. 63 / 7 = 9.
                R = X / Y;
                break;
            }
        }
       // displayExp runs after X and Y are final, so the shown text and the stored display match
       // R.
       displayExp(arithAction, X, Y);
       count++;
       btns_control();
    }
    
    /**
     * Scores the typed answer against R. An empty answer skips scoring and draws a new task, which
     * still adds to count and so lowers the success rate; text that is not an integer makes
     * parseInt throw, the catch returns, the finally still clears the field, and the same task
     * stays on screen.
     */
    public void mental_calculate_checkAnswer(String ans) {
        if (!ans.isEmpty()) {
            try {
                int answer = Integer.parseInt(ans);

                if (answer == R) {
                    count_positive++;
                } else {
                    // The error row shows the expression, the wrong answer struck through in red
                    // and R in green.
                    list_error.add(display + " =<span style='color: red;'><s>"+answer+"</s></span><span style='color: green;'> " + R+"</span>");
                }
                // Генерация элементов
                generationNumbers();
            } catch (Exception err) {
                return;
            } finally {
                // Runs on both the normal path and the early return, so the field is emptied
                // either way.
                jTxfTableMultiAns.setText("");
            }
        } else {// Генерация элементов
            generationNumbers();
        }
    }
    
    /**
     * Returns a dividend from a table of products of two factors in 2..9. Each pass either leaves
     * a alone when it already equals slot i or copies slot i's value into a random slot and takes
     * that value, so after pass i a equals arDiv[i] as it stands then. The result is therefore the
     * last slot's value after the random copies, and since every copy moves a table value, it is
     * always a table entry.
     */
    static int getArDiv(int a) {
        int[] arDiv = new int[]{
            4, 6, 8, 9, 10, 12, 14, 15, 16, 18, 20, 21, 24, 25, 27, 28, 30, 32, 35, 36, 40, 42, 45, 48, 49, 54, 56, 63, 64, 72, 81
        };
        for (int i = 0; i < arDiv.length; i++) {
            if (a != arDiv[i]) {
                // Math.random() is below 1, so index lies in 0..arDiv.length - 1.
                int index = (int) (Math.random() * arDiv.length);
                arDiv[index] = arDiv[i];
                a = arDiv[index];
            }
        }
        return a;
    }
    
    /**
     * Stores the expression text in display for later error rows and renders it with a green
     * question mark; an operation code outside 0..3 leaves display as it was.
     */
    private void displayExp(int arithA, int A, int B) {
        switch (arithA) {
            case 0: {
                display = A + " + " + B;
                break;
            }
            case 1: {
                display = A + " - " + B;
                break;
            }
            case 2: {
                display = A + " x " + B;
                break;
            }
            case 3: {
                display = A + " / " + B;
                break;
            }
        }

        // setTextToEditor wraps this fragment in the large centred page style used for all drill
        // tasks.
        setTextToEditor(display + " =<span style='color: green;'> ?</span>");
    }
    
    
    // Встроенный генератор случайных чисел//////////////////////////
    public class ArithRandomizer {
        /**
         * Current state of the sequence; after the first randomInt call its magnitude stays below
         * 233280, because Java's % keeps the dividend's sign and a smaller magnitude.
         */
        int seed = 1;	// динамическая переменная, зависящая от текущего состояния чего-либо
        
        /**
         * Any int works as seed, including the negative values a truncated clock reading can give.
         */
        public ArithRandomizer(int seed){
            this.seed = seed;
        }

        /**
         * Advances seed = (seed * 9301 + 49297) mod 233280, then scales |seed| / 233280, a
         * fraction in [0, 1), by max and rounds to the nearest int, so the result lies in 0..max
         * inclusive. Example: seed 1 becomes 58598, and randomInt(99) returns round(99 * 0.2512) =
         * 25.
         */
        public int randomInt(int max) {
            int m = 233280;	// модуль - не превышает максимальное число
            int a = 9301;	// множитель
            int c = 49297;	// смещение

            // seed * a is int arithmetic and can wrap for large seeds; the modulo then leaves a
            // value of either sign, and Math.abs below removes the sign.
            seed = (seed * a + c) % m;
            return Math.round(max * Math.abs(seed / ((float) m)));
        }
    }

    /**
     * Draws a multiplication-table task: the multiplicand is random in 1..9 for index 0 or the
     * chosen 1..10 otherwise, and the multiplier is 1..9 from getRandomNumber; the checker
     * recomputes X * Y, so no answer is stored.
     */
    public void table_multi_generate(){
        int selIdx = jComboBox1.getSelectedIndex();
        if (selIdx == 0) {
            X = getRandomNumber();
        } else {
            // Items 1..10 are Integers, so their text parses back to the number.
            X = Integer.parseInt(jComboBox1.getSelectedItem().toString());
        }
        Y = getRandomNumber();
        setTextToEditor(X + " x " + Y + " =<span style='color: green;'> ?</span>");
        count++;
        btns_control();
    }
    
    /**
     * Draws a square or root task for the selected variant and counts it; X is all the checker
     * needs.
     */
    private void square_table_generate(){
        int selIdx = jComboBox1.getSelectedIndex();
        Random rStd = new Random();  // Стандартный генератор псевдослучайных чисел
        switch (selIdx) {
            case 0: {
                // Math.random()*90 truncated gives 10..99, the range of the hint table.
                X = (int) (10 + Math.random() * 90);
                setTextToEditor(X+ "&#178; =<span style='color: green;'> ?</span>");
                break;
            }
            case 1: {
                // For the root variant X holds the square, so the check takes sqrt(X) and the
                // answer is always an exact integer in 10..99.
                X = (int) (10 + Math.random() * 90);
                X = (int) Math.pow(X, 2);
                setTextToEditor("&#8730;" + X+" =<span style='color: green;'> ?</span>");
                break;
            }
        }
        count++;
        btns_control();
    }
    
    /**
     * Shows a random number to test against the chosen divisor group, with that group's label
     * below it as a reminder of which divisors to consider. The upper bound grows with the group:
     * 99, 999, 9999, 99999, or 999999 for all groups.
     */
    private void generate_test_for_divisibility(){
        int size = 0;
        String text = "";
        int selIdx = jComboBox1.getSelectedIndex();
        // The reminder under the number is the selected variant's own label text.
        text = tableMulti_dcbm.getElementAt(selIdx).toString();
        
        switch (selIdx){
            case 0: {
                size = 99;
                break;
            }
            case 1: {
                size = 999;
                break;
            }
            case 2: {
                size = 9999;
                break;
            }
            case 3: {
                size = 99999;
                break;
            }
            case 4: {
                size = 999999;
                text = "";
                // getSize() - 1 leaves out the last entry, the all-groups label, so the reminder
                // lists the four groups joined by "; ".
                for (int i = 0; i < tableMulti_dcbm.getSize()-1; i++) {
                    text += tableMulti_dcbm.getElementAt(i)+"; ";
                    
                }
                break;
            }
        }
        ArithRandomizer r = new ArithRandomizer((int)new java.util.Date().getTime());
        // randomInt(size) can return anything from 0 to size; X = 0 is divisible by every
        // candidate.
        X = r.randomInt(size);
        setTextToEditor(String.valueOf(X)+"<br><div style='margin:5px; font-size: 14pt;'>На какие числа можно разделить данное число без остатка?</div><div style='color:#808080; font-size:16pt;'>"+text+"</div>");
        
        count++;
        btns_control();
    }
    
    
    /**
     * Dispatches Enter in the answer field to the checker for the current mode; mode 0 has no
     * checker, so nothing happens there.
     */
    private void melnetor_check_answer(int mode) {
        String ans = jTxfTableMultiAns.getText();
        switch (mode) {
            case 1: {
                mental_calculate_checkAnswer(ans);
                break;
            }
            case 2: {
                table_multi_checkAnswer(ans);
                break;
            }
            case 3: {
                square_table_checkAnswer(ans);
                break;
            }
            case 4: {
                check_answer_testForDivisibility(ans);
                break;
            }
            
        }
    }
    
    /**
     * Same flow as mental_calculate_checkAnswer, but the expected value is X * Y computed at check
     * time, e.g. 7 x 8 expects 56.
     */
    public void table_multi_checkAnswer(String ans) {
        if (!ans.isEmpty()) {
            try {
                int answer = Integer.parseInt(ans);

                if (answer == (X * Y)) {
                    count_positive++;
                } else {
                    list_error.add(X + " x " + Y + " =<span style='color: red;'><s>"+answer+"</s></span><span style='color: green;'> " + (X * Y)+"</span>");
                }
                // Генерация элементов
                table_multi_generate();
            } catch (Exception err) {
                return;
            } finally {
                jTxfTableMultiAns.setText("");
            }
        } else {// Генерация элементов
            table_multi_generate();
        }
    }
    
    /**
     * Like the other checkers, non-numeric input is ignored: the field is cleared and the same
     * task stays.
     */
    private void square_table_checkAnswer(String ans) {
        // An empty answer takes the else branch and draws a new task without scoring.
        if (!ans.isEmpty()) {
            int answer;
            try {
                answer = Integer.parseInt(ans);
            } catch (NumberFormatException err) {
                jTxfTableMultiAns.setText("");
                return;
            }
            int result;
            switch (jComboBox1.getSelectedIndex()) {
                case 0: {
                    result = (int) Math.pow(X, 2);
                    if (answer == result) {
                        count_positive++;
                    } else {
                        list_error.add(X + "&#178; =<span style='color: red;'><s>"+answer+"</s></span><span style='color: green;'> " + result+"</span>");
                    }
                    break;
                }
                case 1: {
                    // X holds a perfect square of 10..99, so the truncated square root is exact:
                    // 1369 expects 37.
                    result = (int) Math.sqrt(X);
                    if (answer == result) {
                        count_positive++;
                    } else {
                        list_error.add("&#8730;" + X+" =<span style='color: red;'><s>"+answer+"</s></span><span style='color: green;'> " + result+"</span>");
                    }
                    break;
                }
                    
            }
            // The next task is drawn before the field is cleared, and both happen for right and
            // wrong answers alike.
            square_table_generate();
            jTxfTableMultiAns.setText("");
        } else {
            square_table_generate();
        }
    }
    
    /**
     * Loads the divisor candidates for the chosen group; each array repeats the numbers of the
     * matching label in set_dcbm_testForDivisibilty, and case 4 concatenates all four. It must run
     * before the first divisibility answer is checked.
     */
    private void set_arr_test_for_div(int selIdx){
        switch (selIdx) {
            case 0: {
                int[] ar = {2, 3, 4, 5, 6, 7, 8, 9, 10};
                ar_test_for_div =  ar;
                break;
            }
            case 1: {
                int[] ar = {11, 12, 13, 14, 15, 17, 18, 19};
                ar_test_for_div = ar;
                break;
            }
            case 2: {
                int[] ar = {20, 23, 25, 27, 29, 30, 31, 37};
                ar_test_for_div = ar;
                break;
            }
            case 3: {
                int[] ar = {41, 50, 59, 79, 99, 100, 101, 1000};
                ar_test_for_div = ar;
                break;
            }
            case 4: {
                int[] ar = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20, 23, 25, 27, 29, 30, 31, 37, 41, 50, 59, 79, 99, 100, 101, 1000};
                ar_test_for_div = ar;
                break;
            }
        }
    }
    
    /**
     * Total expected items across divisibility tasks: one per true divisor, plus one for each task
     * with no divisor in the group; the denominator of that mode's success rate.
     */
    int testForDiv_count = 0;
    /**
     * Correctly named divisors, plus one for each divisor-free task answered with an empty field
     * or separators only.
     */
    int testForDiv_count_positive = 0;
    /**
     * Seconds left in the current training, loaded from the spinner at start and decremented by
     * timer_task once per tick.
     */
    int timer_count;
    
    /**
     * Scores one divisibility answer per divisor: testForDiv_count grows by the number of true
     * divisors, testForDiv_count_positive by each one the user named. The user separates numbers
     * with spaces, periods, commas or semicolons, one or several in a row. A token that is not a
     * true divisor, words included, is simply not counted as named.
     */
    private void check_answer_testForDivisibility(String ans){
        if (ans != null) {
            // Разбиваем строку с ответом пользователя на отдельные числа ответа
            Pattern pat = Pattern.compile("[ .,;]+");   // шаблоны разделения чисел
            // trim keeps leading spaces from producing an empty first token. An empty answer still
            // splits into a single empty string, so strs.length is 1 then; an answer of separators
            // only, such as ",", gives an empty array.
            String[] strs = pat.split(ans.trim());      // Разделили строку ответа на делимые числа
            List<Integer> list_real_ans = new ArrayList<Integer>();
            
            // Without candidates the expected list stays empty and the task is scored as having no
            // divisor.
            if (ar_test_for_div != null) {
            // получённый массив ar_test_for_div нужно прогнать на проверку делимости
            // добавляем найденные числа в лист
                for (int i = 0; i < ar_test_for_div.length; i++) {
                    // The divisors found here, in array order, are the expected answer; for 126 in
                    // group 0 they are 2, 3, 6, 7 and 9.
                    if ((X % ar_test_for_div[i]) == 0) {
                        list_real_ans.add(ar_test_for_div[i]);
                    }
                }
            }
            
            // Every true divisor adds one to the denominator, whether the user names it or not.
            testForDiv_count += list_real_ans.size();
            
            boolean isError = true;
            
            if (!ans.isEmpty()) {
                // isError stays true if any true divisor is not named. The separate count check
                // below is what catches extra numbers.
                int named = 0;
                // Each true divisor is counted at most once even if typed several times, because
                // the inner loop breaks at the first matching token. Matching compares text, so
                // "06" does not count as 6.
                for (Integer x : list_real_ans) {
                    for (int i = 0; i < strs.length; i++) {
                        if (x.toString().equals(strs[i])) {
                            testForDiv_count_positive++;
                            named++;
                            break;
                        }
                    }
                }
                isError = named != list_real_ans.size();
            }
            // A mismatch between the number of true divisors and the number of tokens is an error,
            // so the answer must list exactly the divisors, with no extras or repeats. Example:
            // for 126 in group 0, "2 3 9 6" names four of five divisors, adding 4 correct out of 5
            // and an error row.
            if (!list_real_ans.isEmpty() && ans.isEmpty() || list_real_ans.size() != strs.length) {
                isError = true;
            }
            
            // A number with no divisor in the group is answered correctly by an empty field or by
            // separators only; that counts one expected and one correct item and clears the error
            // that the token-count check set, since an empty answer leaves strs.length at 1.
            if (list_real_ans.isEmpty() && (ans.isEmpty() || strs.length == 0)) {
                testForDiv_count_positive++;
                testForDiv_count++;
                isError = false;
            }
            
            // Typing anything for a divisor-free number adds one expected item without a correct
            // one; the token-count check above has already marked it as an error.
            if (list_real_ans.isEmpty() && !ans.isEmpty()) {
                testForDiv_count++;
            }
            
            if (isError){
                // The row shows the tokens as Arrays.toString prints them, e.g. [2, 3, 9, 6], in
                // red, and the true divisors in green.
                list_error.add(X + " &#247; <span style='color:red;'>" + Arrays.toString(strs) + "</span> <span style='color:green;'>" + list_real_ans.toString()+"</span>");
            }
            // Scoring always moves on to a new number; non-numeric tokens are scored as unmatched
            // rather than keeping the current task.
            generate_test_for_divisibility();
            jTxfTableMultiAns.setText("");
        }
        
    }

    /**
     * Renders a task fragment in the large centred drill style; an empty fragment clears the page.
     * The content type is set first so the markup is parsed as HTML.
     */
    public void setTextToEditor(String text) {
        jEditorPane1.setContentType("text/html");
        if (!text.isEmpty()){
            jEditorPane1.setText("<html>"
                    + "<body style='margin:10px; background-color:#F5F5F5;color:navy;font-family:verdana;'>"
                    + "<div style='margin-top:70;font-size:65pt;text-align:center;border: 0px solid silver;'>"+text+"</div>"
                    + "</body></html>");
        } else {
            jEditorPane1.setText("<html><body></body></html>");
        }
        // Scrolls back to the top of the newly rendered page.
        jEditorPane1.setCaretPosition(0);
    }
    
    /**
     * Renders the about page; the logo is embedded by the URL getResource returns, and its link is
     * opened through MyHyperlinkListener.
     */
    private void about(){
        String site = "http://melnetor-site.example";
        jEditorPane1.setText("<html><body style='background-color:#F5F5F5;margin:10px;font-family: verdana; font-size:12pt;'>"
                + "<table border='0' style='width:100%;'>"
                + "<tr style='font-size: 22pt; text-align:left;'><td colspan='2' style='width:100px; test-align:center;'><img src='" +this.getClass().getResource("profile_arith.png")+"'>"+app_name+"</td></tr>"
                + "<tr><td style='width:100px;'>Версия</td><td>2.2.1</td></tr>"
                + "<tr><td style='width:100px;'>Лицензия</td><td>GNU GPL</td></tr>"
                + "<tr><td style='width:100px;'>Сайт</td><td><a href='"+site+"'>"+site+"</a></td></tr>"
                + "<tr><td colspan='2'><br><b>Использовано</b></td></tr>"
                + "<tr><td valign='top' style='width:100px;'>NetBeans IDE (GPLv2 with Classpath Exception)</td><td><a href='http://www.netbeans.org'>http://www.netbeans.org</a></td></tr>"
                + "<tr><td colspan='2' style='text-align:justify;'>"
                + "<br>Программа для развития арифметических способностей. Чтобы научиться быстро и правильно считать, нужно почаще считать в уме. "
                + "В программе необходимо вводить с клавиатуры числа, которые равны арифметическим выражениям, отображающимся на экране."
                + "</td></tr>"
                + "<tr><td colspan='2'><hr><br>Copyright &#169; Иван Петров, 2012 - 2014</td></tr>"
                + "</table></body></html>");
        jEditorPane1.setCaretPosition(0);
    }

    /**
     * Renders the help page for a mode and hides the answer panel, which melnetor_start_finish
     * shows again at start. Mode 0 also installs an empty variant model, since melnetor_set_model
     * sets none for it.
     */
    private void helper(int mode) {
        jPanel1.setVisible(false);
        switch (mode) {
            case 0: {// О программе
                tableMulti_dcbm = new DefaultComboBoxModel();
                jComboBox1.setModel(tableMulti_dcbm);
                about();
                break;
            }
            case 1: {// Работа в уме
                jEditorPane1.setText("<html><body style='background-color:#F5F5F5;margin:10px;font-family: verdana; font-size:12pt;'>"
                        + "<table border='0' style='width:100%;'>"
                        + "<tr><td><b>" + jCmbModeAction.getSelectedItem() + "<b></td></tr>"
                        + "<tr><td style='text-align:justify;'>В данном разделе пользователю предлагается потренироваться счету в уме. "
                        + "Кнопка \"Начать\" запускает процесс генерации и отображения арифметических выражений."
                        + " В поле ввода с меткой \"Ответ\" необходимо ввести ответ вычисленный в уме и нажать клавишу \"Enter\"."
                        + "<br>Остановить тренировку можно в любой момент, не отвечая на следующее выражение или не дожидаясь окончания отведенного времени, нажав на кнопку \"Завершить\".</td></tr>"
                        + "<tr><td style='text-align:justify;'><b>Арифметические действия</b><br>"
                        + "<ul>"
                        + "<li><u>Сложение</u> - понятие о том, что такое сложение, возникает из таких простых фактов, что оно не нуждается в определении и не может быть определено формально.</li>"
                        + "<li><u>Вычитание</u> - есть нахождение одного из слагаемых по сумме и другому слагаемому. Данная сумма получает название уменьшаемого, данное слагаемое - вычитаемого, искомое слагаемое - разности.</li>"
                        + "<li><u>Умножение</u>. Умножить некоторое число (множимое) на целое число (множитель) - значит повторить множимое слагаемым столько раз, сколько указывает множитель. Результат называется произведением.</li>"
                        + "<li><u>Деление</u> есть нахождение одного из сомножителей по произведению и другому сомножителю. Данное произведение получает название делимого, данный сомножитель - делителя, искомый сомножитель - частного.</li>"
                        + "<li><u>Возведение в степень.</u> Возвести число в целую (2, 3, 4 и т.д) степень - значит повторить его сомножителем два, три, четыре и т.д. раз. Число, повторяющееся сомножителем, называется основанием степени; число, указывающее, сколько раз берется одинаковый множитель - показателем степени. Результат называется степенью.</li>"
                        + "<li><u>Извлечение корня.</u> Извлечение корня есть нахождение основания степени по степени и ее показателю. Данная степень получает название подкоренного числа, данный показатель - показателя корня, искомое основание степени называется корнем.</li>"
                        + "</ul>"
                        + "</td></tr>"
                        + "</body></html>");
                break;
            }
            case 2: {// Таблица умножения
                // The page embeds the 9 x 9 product table built by getMatrixPifagor.
                jEditorPane1.setText("<html><body style='background-color:#F5F5F5;margin:10px;font-family: verdana; font-size:12pt;'>"
                        + "<table border='0' style='width:100%;'>"
                        + "<tr><td style='text-align:justify;'><b>Таблица умножения</b>, она же таблица Пифагора - таблица, где строки и столбцы озаглавлены множителями, а в ячейках таблицы находится их произведение.</td></tr>"
                        + "<tr><td style='text-align:center;'>"
                        + getMatrixPifagor() + "</td></tr>"
                        + "<tr><td style='text-align:justify;'>Первое известное в истории математики изображение таблицы умножения в виде квадрата 10x10 приведено в книге «Введение в арифметику» Никомаха Геразского (I-II век). Автор отмечал, что такое изображение таблицы умножения  применял Пифагор (ок. 570-500 г. до. н.э.).<br><br>"
                        + "В средние века в России и Европе часто применялось умножение A×B способом удвоения, не использующее таблицу Пифагора. Этот трудоёмкий алгоритм соответствует разложению второго множителя в некоторую сумму из степеней двойки: 1; 2; 4; 8; 16; 32; 64; 128; … Так, 6=4+2; 21=16+4+1. Производится умножение A×B(i).Все выделенные промежуточные результаты суммируются A×B = A×B(1) + … + A×B(n).</td></tr>"
                        + "</body></html>");
                break;
            }
            case 3: {
                // The page embeds the square table for 10..99 built by getSquareTable.
                jEditorPane1.setText("<html><body style='background-color:#F5F5F5;margin:10px;font-family: verdana; font-size:12pt;'>"
                        + "<table border='0' style='width:100%;'>"
                        + "<tr><td style='text-align:justify;'><b>Tаблица квадратов натуральных чисел от 10 до 99</b>.<br>Числа: от 1 до 9 - десятки; от 0 до 9 - единицы; на пересечении - результат возведения в квадрат.<br></td></tr>"
                        + "<tr><td style='text-align:center;'>"
                        + getSquareTable() + "</td></tr>"
                        + "<tr><td style='text-align:justify;'><b>Возведение в (целую) степень</b> есть повторное умножение. При возведении в небольшую степень результат имеет столько же верных цифр, сколько взятое число, или содержит небольшую ошибку в последнем знаке.</td></tr>"
                        + "<tr><td style='text-align:justify;'><b>Правило извлечения квадратного корня (по древнегреческому ученому Герону).</b> Чтобы извлечь квадратный корень, берем "
                        + "\"на глаз\" первое приближение и поступаем так."
                        + "<ol>"
                        + "<li>Делим подкоренное число на первое приближение корня; если окажется, что полученное частное разнится от первого приближения на величину, не превышающую допустимой погрешности, то корень извлечен.</li>"
                        + "<li>В противном случае находим среднее арифметическое делителя и частного. Это среднее арифметическое дает значительно более точное значение (второе приближение) корня.</li>"
                        + "<li>Подвергаем второе приближение такому же испытанию, как первое, т. е. делим подкоренное число на второе приближение. Если бы оказалось, что точность результата недостаточна, то находим третье приближение тем же способом, каким нашли второе, и т. д.</li></ol></td></tr>"
                        + "<tr><td style='text-align:justify;'><b>Среднее арифметическое</b> получается от сложения данных величин и деления суммы на число этих величин.</td></tr>"
                        + "</body></html>");
                break;
            }
            case 4: {
                jEditorPane1.setText("<html><body style='background-color:#F5F5F5;margin:10px; font-family: verdana; font-size:12pt;'>"
                        + "<table border='0' style='width:100%;'>"
                        + "<tr><td style='text-align:justify;'>Признак делимости — это правило, позволяющее быстро определить, является ли число кратным заранее заданному числу, без необходимости выполнять деление."
                        + "<br><br>"
                        + "<b>Тренировка. </b>На экран выпадает случайное число. Пользователю необходимо определить признаки делимости для конкретных чисел и, через пробел, ввести соответствующие числа. Если число не делится без остатка (исходя из приведенных признаков делимости) - жмите клавишу \"Enter\"."
                        + "<br>Пример: число 126 делится на: 2 3 9 6.</td></tr>"
                        + "<tr><td style='text-align:justify;'><hr>"
                        + "<p><b>Признак делимости на 2.</b> Число, делящееся на 2, называется четным, не делящееся - нечетным. Число делится на два, если его последняя цифра четная или нуль. В остальных случаях - не делится."
                        + "</p><p><b>Признаки делимости на 3 и 9.</b> На 3 делятся только те числа, у которых сумма цифр делится на 3; на 9 - только те, у которых сумма цифр делится на 9."
                        + "</p><p><b>Признак делимости на 4.</b> Число делится на 4, если две последние его цифры нули или образуют число, делящееся на 4. В остальных случаях - не делится."
                        + "</p><p><b>Признаки делимости на 5.</b> На 5 делятся числа последняя цифра которых 0 или 5. Другие - не делятся."
                        + "</p><p><b>Признак делимости на 6.</b> Число делится на 6, если оно делится одновременно на 2 и на 3. В противном случае - не делится."
                        + "</p><p><b>Признак делимости на 7.</b> Число делится на 7 тогда, когда результат вычитания удвоенной последней цифры из этого числа без последней цифры делится на 7 (например, 343 делится на 7, так как 34-(2·3)=34-6=28 делится на 7; 259 делится на 7, так как 25-(2·9)=7 делится на 7)."
                        + "</p><p><b>Признак делимости на 8.</b> Число делится на 8, если три последние цифры его нули или образуют число, делящееся на 8. В остальных случаях - не делится."
                        + "</p><p><b>Признаки делимости на 10, 100 и 1000.</b> На 10 делятся только те числа, последняя цифра которых нуль, на 100 - только те числа, у которых две последние цифры нули, на 1000 - только те, у которых три последние цифры нули."
                        + "</p><p><b>Признак делимости на 11.</b> На 11 делятся только те числа, у которых сумма цифр, занимающих нечетные места, либо равна сумме цифр, занимающих четные места, либо разнится от нее на число, делящееся на 11."
                        + "</p></td></tr>"
                        + "<tr><td style='text-align:justify;'>"
                        + "<p><b>Признак делимости на 12.</b> На 12 число делится, если оно одновременно делится на 3 и на 4."
                        + "</p><p><b>Признак делимости на 13.</b> Число делится на 13 тогда, когда число его десятков, сложенное с учетверённым числом единиц, кратно 13 (например, 104 делится на 13, так как 10+(4·4)=10+16=26 делится на 13; 832 делится на 13, так как 83+(4·2)=83+8=91 делится на 13)."
                        + "</p><p><b>Признак делимости на 14.</b> Число делится на 14 тогда и только тогда, когда оно делится на 2 и на 7."
                        + "</p><p><b>Признак делимости на 15.</b> Число делится на 15 тогда и только тогда, когда оно делится на 3 и на 5."
                        + "</p><p><b>Признак делимости на 17.</b> Число делится на 17 тогда: - когда модуль разности числа десятков и пятикратного числа единиц делится на 17. Например, 221 делится на 17, так как |22+12*1|=34 делится на 17; когда модуль суммы числа десятков и двенадцатикратного числа единиц делится на 17. Например, 221 делится на 17, так как |22+12*1|=34 делится на 17."
                        + "</p><p><b>Признак делимости на 18.</b> На 18 число делится, если оно одновременно делится на 2 и на 9."
                        + "</p><p><b>Признак делимости на 19.</b> Число делится на 19 тогда и только тогда, когда число десятков, сложенное с удвоенным числом единиц, делится на 19. Например, 646 делится на 19, так как на 19 делятся 64+2*6=76 и 7+2*6=19."
                        + "</p><p><b>Признак делимости на 20.</b> Число делится на 20 тогда и только тогда, когда число, образованное двумя последними цифрами, делится на 20. Другая формулировка: число делится на 20 тогда и только тогда, когда последняя цифра числа — 0, а предпоследняя — чётная."
                        + "</p></td></tr>"
                        + "<tr><td style='text-align:justify;'>"
                        + "<p><b>Признак делимости на 23.</b> Число делится на 23 тогда и только тогда, когда число его сотен, сложенное с утроенным числом десятков, кратно 23 (например, 28842 делится на 23, так как 288 + (3 * 42) = 414 продолжаем 4 + (3 * 14) = 46 очевидно делится на 23)."
                        + "</p><p><b>Признак делимости на 25.</b> Число делится на 25 тогда и только тогда, когда две его последние цифры делятся на 25 (то есть образуют 00, 25, 50 или 75)или число кратно 5."
                        + "</p><p><b>Признак делимости на 27.</b> Число делится на 27 тогда и только тогда, когда на 27 делится сумма чисел, образующих группы по три цифры (начиная с единиц)."
                        + "</p><p><b>Признак делимости на 29.</b> Число делится на 29 тогда и только тогда, когда число десятков, сложенное с утроенным числом единиц, делится на 29. Например, 261 делится на 29, так как 26+3*1=29 делится на 29."
                        + "</p><p><b>Признак делимости на 30.</b> Число делится на 30 тогда и только тогда, когда оно заканчивается на 0 и сумма всех цифр делится на 3."
                        + "</p><p><b>Признак делимости на 31.</b> Число делится на 31 тогда и только тогда, когда модуль разности числа десятков и утроенного числа единиц делится на 31. Например, 217 делится на 31, так как |21-3*7|=0 делится на 31."
                        + "</p><p><b>Признак делимости на 37.</b> Число делится на 37 тогда и только тогда, когда при разбивании числа на группы по три цифры (начиная с единиц) сумма этих групп кратна 37."
                        + "</p></td></tr>"
                        + "<tr><td style='text-align:justify;'>"
                        + "<p><b>Признак делимости на 41.</b> Число делится на 41 тогда и только тогда, когда модуль разности числа десятков и четырёхкратного числа единиц делится на 41. Например, 369 делится на 41, так как |36-4*9|=0 делится на 41."
                        + "</p><p><b>Признак делимости на 50.</b> Число делится на 50 тогда и только тогда, когда число, образованное двумя его младшими десятичными цифрами, делится на 50."
                        + "</p><p><b>Признак делимости на 59.</b> Число делится на 59 тогда и только тогда, когда число десятков, сложенное с числом единиц, умноженное на 6, делится на 59. Например, 767 делится на 59, так как на 59 делятся 76+6*7=118 и 11+6*8=59."
                        + "</p><p><b>Признак делимости на 79.</b> Число делится на 79 тогда и только тогда, когда число десятков, сложенное с числом единиц, умноженное на 8, делится на 79. Например, 711 делится на 79, так как на 79 делятся 71+8*1=79."
                        + "</p><p><b>Признак делимости на 99.</b> Число делится на 99 тогда и только тогда, когда на 99 делится сумма чисел, образующих группы по две цифры (начиная с единиц). Например, 12573 делится на 99, так как на 99 делится 1+25+73=99."
                        + "</p><p><b>Признак делимости на 101.</b> Число делится на 101 тогда и только тогда, когда модуль алгебраической суммы чисел, образующих нечётные группы по две цифры (начиная с единиц), взятых со знаком «+», и чётных со знаком «-» делится на 101. Например, 590547 делится на 101, так как на 101 делится |59-5+47|=101."
                        + "</p></td></tr>"
                        + "</body></html>");
                break;
            }
        }
        // Each branch replaces the whole page, so the caret reset scrolls the new text to its top.
        jEditorPane1.setCaretPosition(0);
    }
    
    /**
     * Builds an HTML table of products i * j for i and j in 1..9; the loops start at 1, so index 0
     * of the 10 x 10 array is skipped. Example: the cell for 7 and 8 holds 56.
     */
    private String getMatrixPifagor(){
        String main = "<table style='border: 1px solid silver;'>";
        String str = "<tr>";
        int [][] matrix = new int[10][10];
        for (int i = 1; i < matrix.length; i++) {
            for (int j = 1; j < matrix.length; j++) {
                matrix[i][j] = i*j;
                str += "<td style='text-align:center;'>"+matrix[i][j]+"</td>";
            }
            str += "</tr>";
        }
        main += str+"</table>";
        return main;
    }
    
    /**
     * Builds the 10..99 square table: a header of unit digits 0..9, then for each tens digit i in
     * 1..9 a label cell and the squares of the two-digit numbers formed by joining i and j as
     * text. Example: i = 3, j = 7 gives "37" and the cell 1369.
     */
    private String getSquareTable(){
        String main = "<table style='border: 1px solid silver;'>";
        String str = "<tr style='text-align:center;'><td>  </td><td>0</td><td>1</td><td>2</td><td>3</td><td>4</td><td>5</td><td>6</td><td>7</td><td>8</td><td>9</td></tr><tr>";
            int[][] square = new int[10][11];
            for (int i = 1; i < square.length; i++){
                str += "<td>"+i+"</td>";
                // square.length is 10, so j runs over the unit digits 0..9.
                for (int j = 0; j < square.length; j++) {
                    String temp = String.valueOf(i)+String.valueOf(j);
                    square[i][j] = (int)Math.pow(Integer.parseInt(temp), 2);
                    str += "<td style='text-align:center;'>" + square[i][j] + "</td>";
                }
                 str += "</tr>";
            }
        main += str+"</table>";           
        return main;
    }

    /**
     * Opens the address in the system browser when the platform supports java.awt.Desktop; a
     * malformed address or a failed browse is caught and ignored, so the click then does nothing.
     */
    public void desktopToLaunch(String address) {
        try {
            URI uri = new URI(address);
            Desktop desktop = null;
            if (Desktop.isDesktopSupported()) {
                desktop = Desktop.getDesktop();
            }
            if (desktop != null) {
                desktop.browse(uri);
            }
        } catch (IOException ioe) {
        } catch (URISyntaxException use) {
        }
    }

    /**
     * Makes links in the HTML pane usable: activating one opens it through desktopToLaunch,
     * hovering shows its URL as a tooltip and leaving clears the tooltip.
     */
    class MyHyperlinkListener implements HyperlinkListener {

        @Override
        public void hyperlinkUpdate(HyperlinkEvent e) {
            JEditorPane pane = (JEditorPane) e.getSource();
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                URL url = e.getURL();
                desktopToLaunch(url.toString());
            }
            if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                URL url = e.getURL();
                if (url != null) {
                    pane.setToolTipText(url.toString());
                }
            }
            if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
                pane.setToolTipText(null);
            }
        }
    }
        
    /**
     * Runs once per second on the Swing event thread. When timer_count reaches zero it stops the
     * timer, shows the statistics and resets; the stop comes first, so the isRunning branch below
     * is skipped on that final tick. Otherwise it refreshes the countdown and re-enables both
     * buttons, which melnetor_start_finish disabled at start.
     */
    ActionListener timer_task = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            timer_count--;

            if (timer_count <= 0) {
                timer.stop();
                jButton2.setText("Начать");
                jButton1.setEnabled(true);
                jButton2.setEnabled(true);
                jLabelInfo.setText("Для тренировки нажмите кнопку \"Начать\":");
                // show_result must precede reset, which zeroes the counters it reads.
                show_result(); // Вывод результатов
                reset();
                jTxfTableMultiAns.requestFocus();
            }
            if (timer.isRunning()) {
                jLabelInfo.setText("Осталось до завершения: "+String.valueOf(timer_count)+" сек.");
                jButton2.setText("Завершить");
                jButton1.setEnabled(true);
                jButton2.setEnabled(true);
            }
            
        }
    };
    
    /**
     * A 1000 ms delay with the Timer's default repeating, so timer_task fires every second until
     * stopped.
     */
    Timer timer = new Timer(1000, timer_task);

    /**
     * Ends a running training early from the finish button, with the same result display and reset
     * as the final tick; the timer is stopped last. Does nothing when the timer is not running.
     */
    private void timer_stop(){
        if (timer.isRunning()) {
            jButton2.setText("Начать");
            jLabelInfo.setText("Для тренировки нажмите кнопку \"Начать\":");
            show_result();  // Вывод результатов
            reset();
            timer.stop();
        } 
    }
    
    /**
     * Builds the statistics page. count includes the task still waiting when training ends, so it
     * drops by one when above 1: 10 generated tasks with 8 correct report 9 tasks and 88.89 %. The
     * divisibility mode is detected by its label text and rated per divisor instead, e.g. 4 of 5
     * named gives 80 %.
     */
    private void show_result() {
        String str = "<html><body style='background-color:#F5F5F5;margin:10px;font-size:16pt;font-family: verdana;'>";
        double result = 0;
        if (count != 0 || testForDiv_count != 0) {
            if (count > 1) {
               count--; 
            }
            if (jCmbModeAction.getSelectedItem().toString().equals("Признаки делимости")){
                result = ((double) testForDiv_count_positive / testForDiv_count) * 100;
            } else {
                result = ((double) count_positive / count) * 100;  
            } 
            // A 0 / 0 ratio, as when no divisibility answer was given, gives NaN, shown as 0.
            if (Double.isNaN(result)) {
                result = 0;
            }
        }
        // Elapsed seconds are the configured time minus what is left, e.g. 60 - 15 = 45; the
        // average below divides that by the reported task count.
        double time = Integer.parseInt(optGeneralTime.getValue().toString()) - timer_count;
        str += "<table style='width:100%;'>"+
                "<tr><td colspan='2'  style='text-align:center;color:blue;font-size:18pt;'><b>Статистика</b></td></tr>"+
                "<tr><td valign='top' style='width:200px;'><b>Количество заданий:</b></td><td>" + count + " шт."+"</td></tr>" +
                "<tr><td valign='top' style='width:200px;'><b>Общее время:</b></td><td>" + (int)time + " сек."+"</td></tr>" +
                "<tr><td valign='top' style='width:200px;'><b>Среднее время ответа:</b></td><td>" + df.format(time / count) + " сек."+"</td></tr>"+
                "<tr><td valign='top' style='width:200px;'><b>Успешность:</b></td><td>" + df.format(result) + " %"+"</td></tr>"+
                "</table>";
        // Wrong answers collected during the run are appended below the table, one per line.
        if (!list_error.isEmpty()){
            str+="<p style='color:blue;font-size:18pt;text-align:center;'><b>Ошибки</b></p>";
            for(String s: list_error){str+= s + "<br>";}
        }
        
        str+="</body></html>";
        jEditorPane1.setText(str);
        jEditorPane1.setCaretPosition(0);
        
    }
    
    /**
     * Handles both buttons: isTimerOn is true for the dialog's accept button and false for the
     * main button. From the main button, the finish label with a running timer ends training, and
     * otherwise the modal dialog opens to pick a variant and duration; from the dialog, the start
     * label begins training.
     */
    public void melnetor_start_finish(int mode, boolean isTimerOn) {
        if (isTimerOn) {
            // The main button's label is the idle/running flag; while training it reads the finish
            // text, so an accept press then only stops a running timer.
            if (jButton2.getText().equals("Начать")) {
                jPanel1.setVisible(true);
                switch (mode) {
                    case 1: {
                        list_error.clear();
                        generationNumbers();
                        break;
                    }
                    case 2: {
                        list_error.clear();
                        table_multi_generate();
                        break;
                    }
                    case 3: {
                        list_error.clear();
                        square_table_generate();
                        break;
                    }
                    case 4: {
                        list_error.clear();
                        // The divisor candidates are loaded before the first task so the checker
                        // has them when the first answer arrives.
                        set_arr_test_for_div(jComboBox1.getSelectedIndex());
                        generate_test_for_divisibility();
                        break;
                    }
                }
                // Both buttons stay disabled until the first timer tick re-enables them, about a
                // second later.
                jButton1.setEnabled(false);
                jButton2.setEnabled(false);
                // The spinner value is parsed from its text; its model allows 10 seconds and up.
                timer_count = Integer.parseInt(optGeneralTime.getValue().toString());
                jLabelInfo.setText("Осталось до завершения: "+String.valueOf(timer_count)+" сек.");
                timer.start();
                // Closing the modal dialog releases the setVisible call that opened it.
                jDialog1.dispose();
                // The mode combo stays locked until reset.
                jCmbModeAction.setEnabled(false);
            } else {
                if (timer.isRunning()) {
                    timer_stop();
                }
            }
        } else {
            if (jButton2.getText().equals("Завершить")) {
                if (timer.isRunning()) {
                    timer_stop();
                }
            } else {
                // The modal dialog blocks here until the accept button or Escape disposes it.
                jDialog1.pack();     
                jDialog1.setIconImage(ico_app.getImage());
                jDialog1.setLocationRelativeTo(this);
                jDialog1.setVisible(true);
            }
        }
    }
    
    
    /**
     * Shared key handler for the buttons, combos and spinner: Enter on a button acts like its
     * click, and Escape closes the dialog when it is open, otherwise exits the application.
     */
    private void keyPressed(java.awt.event.KeyEvent evt) {
        Object src = evt.getSource();
        int key = evt.getKeyCode();
        
        if (src.equals(jButton1) && key == KeyEvent.VK_ENTER) {
            melnetor_start_finish(jCmbModeAction.getSelectedIndex(), true);
        }
        if (src.equals(jButton2) && key == KeyEvent.VK_ENTER) {
            melnetor_start_finish(jCmbModeAction.getSelectedIndex(), false);
        }
        if (key == KeyEvent.VK_ESCAPE) {
            if (jDialog1.isVisible()) {
                jDialog1.dispose();
            } else {
                System.exit(0);
            }
        }
    }
    
    /**
     * The hyperlink listener must be attached before melnetor_set_model renders the about page,
     * so its link works on first display.
     */
    public MelneTorUI() {
        // All components must exist before any later step touches them.
        initComponents();
        setLocationRelativeTo(null);
        // The hyperlink listener lives for the whole window; setText calls replace the page but
        // keep the listener.
        jEditorPane1.addHyperlinkListener(new MyHyperlinkListener());
        melnetor_set_model();
        setIconImage(ico_app.getImage());
        // Replaces the title that initComponents set.
        this.setTitle(app_name);
    }


    /**
     * Creates and lays out the components: the modal start dialog with variant combo, time spinner
     * and accept button, and the main frame with mode combo, main button, HTML pane and answer
     * panel, wiring each event to the handlers below.
     */
    private void initComponents() {

        jDialog1 = new javax.swing.JDialog();
        jLabel2 = new javax.swing.JLabel();
        jComboBox1 = new javax.swing.JComboBox();
        optGeneralTime = new javax.swing.JSpinner();
        jButton1 = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jEditorPane1 = new javax.swing.JEditorPane();
        jCmbModeAction = new javax.swing.JComboBox();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jTxfTableMultiAns = new javax.swing.JTextField();
        jLabelInfo = new javax.swing.JLabel();
        jButton2 = new javax.swing.JButton();

        jDialog1.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jDialog1.setTitle("Начать тренировку");
        jDialog1.setModal(true);
        jDialog1.setResizable(false);

        jLabel2.setText("Вариант:");

        jComboBox1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jComboBox1KeyPressed(evt);
            }
        });

        // Spinner model: 60 seconds by default, at least 10, no upper bound, step 1.
        optGeneralTime.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(60), Integer.valueOf(10), null, Integer.valueOf(1)));
        optGeneralTime.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                optGeneralTimeKeyPressed(evt);
            }
        });

        jButton1.setText("Принять");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jButton1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jButton1KeyPressed(evt);
            }
        });

        jLabel3.setText("Время тренировки (сек.):");

        javax.swing.GroupLayout jDialog1Layout = new javax.swing.GroupLayout(jDialog1.getContentPane());
        jDialog1.getContentPane().setLayout(jDialog1Layout);
        jDialog1Layout.setHorizontalGroup(
            jDialog1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jDialog1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jDialog1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jDialog1Layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jComboBox1, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jDialog1Layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addGap(45, 45, 45)
                        .addComponent(optGeneralTime, javax.swing.GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jDialog1Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jDialog1Layout.setVerticalGroup(
            jDialog1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jDialog1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jDialog1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jDialog1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(optGeneralTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
                .addComponent(jButton1)
                .addContainerGap())
        );

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("MelneTor 2.0");
        setMinimumSize(new java.awt.Dimension(516, 425));
        // On opening, helper renders the selected mode's help page again.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        // The pane is read-only and not focusable, so keyboard focus stays on the answer field and
        // buttons.
        jEditorPane1.setEditable(false);
        jEditorPane1.setBorder(null);
        jEditorPane1.setContentType("text/html");
        jEditorPane1.setFocusable(false);
        jScrollPane1.setViewportView(jEditorPane1);

        // Mode indices 0..4 follow this order, which every mode switch in the class relies on;
        // show_result also compares against the last label's text.
        jCmbModeAction.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "О программе", "Счет в уме", "Таблица умножения", "Таблица квадратов натуральных чисел от 10 до 99", "Признаки делимости" }));
        jCmbModeAction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCmbModeActionActionPerformed(evt);
            }
        });
        jCmbModeAction.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jCmbModeActionKeyPressed(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jLabel1.setText("Ответ:");

        jTxfTableMultiAns.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jTxfTableMultiAns.setToolTipText("\"Принять\" и \"Далее\" жмите клавишу - Enter");
        // Disabled until btns_control enables it for a running training.
        jTxfTableMultiAns.setEnabled(false);
        // Enter in the field fires this action and submits the answer.
        jTxfTableMultiAns.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTxfTableMultiAnsActionPerformed(evt);
            }
        });

        jLabelInfo.setText("Для тренировки нажмите кнопку \"Начать\"");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(30, 30, 30)
                        .addComponent(jTxfTableMultiAns))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelInfo)
                        .addGap(0, 255, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelInfo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTxfTableMultiAns, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jButton2.setText("Начать");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jButton2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jButton2KeyPressed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCmbModeAction, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton2, javax.swing.GroupLayout.PREFERRED_SIZE, 95, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCmbModeAction, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }                     

    /**
     * Submits the answer for the mode selected in the mode combo.
     */
    private void jTxfTableMultiAnsActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        melnetor_check_answer(jCmbModeAction.getSelectedIndex());
    }                                                 

    /**
     * Changing the mode rebuilds the variant combo and the help page.
     */
    private void jCmbModeActionActionPerformed(java.awt.event.ActionEvent evt) {                                               
        melnetor_set_model();
    }                                              

    private void formWindowOpened(java.awt.event.WindowEvent evt) {                                  
        helper(jCmbModeAction.getSelectedIndex());
    }                                 

    /**
     * Accept in the start dialog begins training.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {                                         
        melnetor_start_finish(jCmbModeAction.getSelectedIndex(), true);
    }                                        

    /**
     * The main button either opens the start dialog or finishes a running training, depending on
     * its label.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {                                         
        melnetor_start_finish(jCmbModeAction.getSelectedIndex(), false);
    }                                        

    private void jButton1KeyPressed(java.awt.event.KeyEvent evt) {                                    
        keyPressed(evt);
    }                                   

    private void jComboBox1KeyPressed(java.awt.event.KeyEvent evt) {                                      
        keyPressed(evt);
    }                                     

    private void optGeneralTimeKeyPressed(java.awt.event.KeyEvent evt) {                                          
        keyPressed(evt);
    }                                         

    private void jCmbModeActionKeyPressed(java.awt.event.KeyEvent evt) {                                          
        keyPressed(evt);
    }                                         

    private void jButton2KeyPressed(java.awt.event.KeyEvent evt) {                                    
        keyPressed(evt);
    }                                   


    /**
     * Selects the Nimbus look and feel when installed, logging any failure and keeping the default
     * look then, and builds and shows the window on the event thread.
     */
    public static void main(String args[]) {
        
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName()); 
                    break;
                }
            } 
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MelneTorUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MelneTorUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MelneTorUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MelneTorUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MelneTorUI().setVisible(true);
            }
        });
    }
    
   
    // Variables declaration - do not modify                     
    protected javax.swing.JButton jButton1;
    /**
     * Main start/finish button; its label is also the training state flag.
     */
    protected javax.swing.JButton jButton2;
    /**
     * Mode selector whose index drives every mode switch.
     */
    protected javax.swing.JComboBox jCmbModeAction;
    /**
     * Variant combo, whose model depends on the mode.
     */
    protected javax.swing.JComboBox jComboBox1;
    /**
     * Modal dialog for choosing variant and duration before a start.
     */
    protected javax.swing.JDialog jDialog1;
    /**
     * HTML area for help pages, tasks and statistics.
     */
    protected javax.swing.JEditorPane jEditorPane1;
    protected javax.swing.JLabel jLabel1;
    protected javax.swing.JLabel jLabel2;
    protected javax.swing.JLabel jLabel3;
    /**
     * Countdown and status text.
     */
    protected javax.swing.JLabel jLabelInfo;
    /**
     * Answer panel, visible only during training.
     */
    protected javax.swing.JPanel jPanel1;
    protected javax.swing.JScrollPane jScrollPane1;
    /**
     * Answer input, enabled only while a task is out.
     */
    protected javax.swing.JTextField jTxfTableMultiAns;
    /**
     * Training duration in seconds.
     */
    protected javax.swing.JSpinner optGeneralTime;
    // End of variables declaration                   
}
