/*
 * Parses a one-truck JSON list with FoodTruckJSon and checks that thumbnail URLs stay with their
 * own item: an item without an image, or with an image but no thumb, gets null rather than the
 * thumb of the item parsed before it.
 */
package br.com.talrolor.foodtrack.server.jsonparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.talrolor.foodtrack.model.FoodTruck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FoodTruckJSonTest {

    @Test
    public void anItemWithoutAnImageGetsNoneOfTheItemBefore() throws Exception {
        String json = "[{\"id\":1,\"name\":\"Doce Sobre Rodas\","
                + "\"tags\":[{\"id\":1,\"image\":{\"url\":\"/t.png\",\"thumb\":{\"url\":\"/t_thumb.png\"}}}],"
                + "\"cuisines\":[{\"id\":2,\"name\":\"Doces\"}],"
                + "\"vibes\":[{\"id\":3,\"image\":{\"url\":\"/v.png\",\"thumb\":{\"url\":\"/v_thumb.png\"}}},"
                + "{\"id\":4,\"image\":{\"url\":\"/w.png\"}}]}]";
        FoodTruck truck = new FoodTruckJSon(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)))
                .returnListOfFoodTrucks().get(0);
        // The cuisine has no image at all and follows a tag that has a thumb.
        assertNull(truck.getCozinhas().get(0).getImagemThumbUrl());
        assertEquals("/v_thumb.png", truck.getVibes().get(0).getImagemThumbUrl());
        // The second vibe has an image url but no thumb and directly follows /v_thumb.png.
        assertNull(truck.getVibes().get(1).getImagemThumbUrl());
    }
}
