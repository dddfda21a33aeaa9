/*
 * Tests buying a package from the detail of quiz "3", which is locked, using QuizTest's sign-in
 * and detail helpers. askForCode goes from the package list to the package's info dialog and its
 * buy button, then to the dialog that takes the operator's code, and enter types a code, submits
 * it and settles. The backend decides whether a code is accepted: its "paid" control marks the
 * operator as paid, and its "access" and "purchases" records show the outcome. text turns digits
 * to ASCII so prices can be compared as plain strings.
 */
package ir.velvotia.tv3;

import static ir.velvotia.tv3.QuizTest.PHONE;
import static ir.velvotia.tv3.QuizTest.detail;
import static ir.velvotia.tv3.QuizTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.velvotia.tv3.quiz.QuizDetailActivity;
import ir.velvotia.tv3.util.TextUtil;

/** Buying a package (J21) from a locked quiz's detail: list, detail, buy, the operator's code. */
@RunWith(RobolectricTestRunner.class)
public class PackageTest extends BackendTest {
    @Test
    public void buyingUnlocksTheQuizOnlyOnceTheOperatorHasBeenPaid() throws Exception {
        // signIn returns the user's key, which is also the key of that user's access list in the
        // backend state.
        String user = signIn();
        QuizDetailActivity detail = (QuizDetailActivity) detail("3");
        Dialog code = askForCode(detail);
        // The right code, before the operator is marked as paid, is refused: the dialog stays and
        // the buy button remains.
        enter(code, Backend.control("GET", "sms/" + PHONE));
        assertEquals("پرداخت از سوی اپراتور تأیید نشده است", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isShowing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buy_package).getVisibility());

        // Marks package 1 as paid for this user; the same kind of code then closes the dialog and
        // shows the start button instead of buy.
        Backend.control("POST", "paid?user=" + user + "&package=1");
        enter(code, Backend.control("GET", "sms/" + PHONE));
        assertFalse(code.isShowing());
        assertFalse(detail.mPackageFragment.isAdded());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.start_quiz).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.buy_package).getVisibility());
        // The user's access list now holds only package "1".
        assertEquals("[\"1\"]", new JSONObject(Backend.state()).getJSONObject("access").getJSONArray(user).toString());
    }

    @Test
    public void threeWrongCodesEndThePurchase() throws Exception {
        signIn();
        Dialog code = askForCode((QuizDetailActivity) detail("3"));
        // After two wrong codes, the toast shows and the dialog stays; the third closes it and
        // leaves no purchase recorded.
        enter(code, "1");
        enter(code, "1");
        assertEquals("کد تأیید نادرست است", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isShowing());
        enter(code, "1");
        assertFalse(code.isShowing());
        assertEquals("{}", new JSONObject(Backend.state()).getJSONObject("purchases").toString());
    }

    @Test
    public void aGuestIsToldToSignInFirst() throws Exception {
        // Without signIn, tapping buy only shows the sign-in toast.
        detail("3").findViewById(R.id.buy_package).performClick();
        App.settle();
        assertEquals("ابتدا وارد حساب کاربری خود شوید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pricesAreGroupedInThousands() throws Exception {
        signIn();
        ListView list = packages((QuizDetailActivity) detail("3"));
        // Both price fields use comma groups of three digits: 50,000 and 40,000 for the first
        // package, and a discount of 15,000 for the second.
        assertEquals("50,000 ریال", text(list.getChildAt(0), R.id.discount));
        assertEquals("40,000 ریال", text(list.getChildAt(0), R.id.price));
        assertEquals("15,000 ریال", text(list.getChildAt(1), R.id.discount));
    }

    private static ListView packages(QuizDetailActivity detail) throws Exception {
        detail.findViewById(R.id.buy_package).performClick();
        App.settle();
        // Settling adds the package fragment, whose list is then read from its view.
        return detail.mPackageFragment.getView().findViewById(R.id.list_item);
    }

    /** Chooses the first package, buys it and returns the dialog that asks for the operator's code. */
    private static Dialog askForCode(QuizDetailActivity detail) throws Exception {
        // Exactly two packages are expected, and the first, "بسته طلایی", is chosen.
        ListView list = packages(detail);
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(0).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // findViewById on a view also matches the view itself, so this reads the title view's own
        // text.
        assertEquals("بسته طلایی", text(info.findViewById(R.id.title), R.id.title));
        info.findViewById(R.id.buy_package).performClick();
        App.settle();
        assertFalse(info.isShowing());
        // Buying closes the info dialog, so the latest dialog is now the one asking for the code.
        return ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog code, String pin) throws Exception {
        ((EditText) code.findViewById(R.id.active_code)).setText(pin);
        code.findViewById(R.id.submit).performClick();
        App.settle();
    }

    private static String text(View view, int id) {
        // Reads a view's text and passes it through TextUtil.persianNumberToEnglish, so the price
        // checks can be written with ASCII digits.
        return TextUtil.persianNumberToEnglish(((TextView) view.findViewById(id)).getText().toString());
    }
}
