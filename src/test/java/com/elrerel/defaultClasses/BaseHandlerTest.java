/*
 * Checks that a GekozenFotoHandler takes its next ID from the largest appfotoid in the whole
 * GekozenFoto table, not only from the rows of its own order.
 */
package com.elrerel.defaultClasses;

import static org.junit.Assert.assertEquals;

import com.elrerel.joepsfotos.AppTestBase;
import com.elrerel.joepsfotos.dataClasses.GekozenFoto;
import com.elrerel.joepsfotos.handlers.GekozenFotoHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BaseHandlerTest extends AppTestBase {

    @Test
    public void volgendIDIsHighestKeyOfWholeTablePlusOne() {
        BaseModel.init(RuntimeEnvironment.getApplication());
        // An empty table gives 1.
        assertEquals(1, new GekozenFotoHandler(1).getVolgendID());
        // Each pair is appfotoid then order ID. The 9 belongs to order 2, so order 1's handler
        // getting 10 (9 + 1) shows the maximum is taken over every order.
        int[][] rows = {{4, 1}, {9, 2}, {6, 1}};
        for (int[] r : rows) {
            GekozenFoto f = new GekozenFoto();
            f.setAppfotoid(r[0]);
            f.setBestellingID(r[1]);
            f.saveDataToDatabaseForced();
        }
        assertEquals(10, new GekozenFotoHandler(1).getVolgendID());
    }
}
