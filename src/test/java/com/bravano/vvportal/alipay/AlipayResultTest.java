/*
 * Tests how PayResult splits Alipay's answer into its braced parts, and how
 * AlipayHelper.verifyResult accepts only a successful result for this order and amount. The paid
 * result is made by buildOrderInfo from the same order, so verifyResult compares like with like.
 */
package com.bravano.vvportal.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.model.AlipayOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading Alipay's answer: its result code, and whether a "paid" result is this order's. */
@RunWith(RobolectricTestRunner.class)
public class AlipayResultTest {

    /**
     * A fixed order whose number "A1" and price 18.5 are what the second test alters.
     */
    private static AlipayOrder order() {
        AlipayOrder order = new AlipayOrder(0, "", "2088000000000001", "pay@ebookhub.example", "A1", "http://n",
                18.5, 1002, 104, 1, 0, 1, "ebookhub", "b104", "Light; and Matter", "", "", "", "", -1);
        return order;
    }

    @Test
    public void resultCodeAndPaidOrderAreReadFromTheAnswer() {
        String paid = AlipayHelper.buildOrderInfo(order()) + "&success=\"true\"";
        PayResult result = new PayResult("resultStatus={9000};memo={};result={" + paid + "}");
        // the order's own ';' (in its subject) stays in the result
        assertEquals("9000", result.getResultStatus());
        assertEquals(paid, result.getResult());
        assertTrue(AlipayHelper.verifyResult(result.getResult(), order()));

        // Empty result braces: verifyResult gets an empty result and must refuse it.
        PayResult cancelled = new PayResult("resultStatus={6001};memo={cancelled};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertFalse(AlipayHelper.verifyResult(cancelled.getResult(), order()));
    }

    @Test
    public void paidResultOfAnotherOrderOrAmountDoesNotCount() {
        String info = AlipayHelper.buildOrderInfo(order());
        assertFalse(AlipayHelper.verifyResult(info + "&success=\"false\"", order()));
        // The price 18.5 appears in the built string as "18.50", so that quoted form is what gets
        // replaced with "0.01".
        assertFalse(AlipayHelper.verifyResult(info.replace("\"A1\"", "\"A2\"") + "&success=\"true\"", order()));
        assertFalse(AlipayHelper.verifyResult(info.replace("\"18.50\"", "\"0.01\"") + "&success=\"true\"", order()));
    }
}
