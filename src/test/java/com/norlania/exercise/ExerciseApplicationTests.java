/*
 * Integration tests that drive the client REST endpoints through MockMvc in a full Spring Boot
 * context, plus some direct calls on ClientService. Each test stores ANN or a variant of it with
 * POST, then checks status codes and reads the stored state back with GET, so GET confirms every
 * write. Variants come from string replacement on ANN, and the after-each hook empties the service
 * so that no test depends on the order the tests run in.
 */
package com.norlania.exercise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.norlania.exercise.model.Client;
import com.norlania.exercise.service.ClientService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The client map is static and shared by the whole run, so every test removes what it stored.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ExerciseApplicationTests {

    /**
     * The digit 1 appears only in the id here, so replacing "1" changes nothing but the id.
     */
    private static final String ANN = "{\"id\":1,\"name\":\"Ann\",\"surname\":\"Lee\",\"email\":\"ann@x.org\"}";

    @Autowired
    MockMvc mvc;
    @Autowired
    ClientService clientService;

    @AfterEach
    void clear() {
        // Deletes each client the service lists, so the checks for an empty client list start from
        // a clean store.
        clientService.getClients().forEach(client -> clientService.deleteClient(client.getId()));
    }

    private ResultActions send(String method, String url, String body) throws Exception {
        // Any method string other than "POST" builds a PATCH request.
        var request = method.equals("POST") ? post(url) : patch(url);
        return mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void postStoresClientThatGetReturnsAndRefusesRepeatedId() throws Exception {
        send("POST", "/client", ANN).andExpect(status().isCreated());
        // The second client reuses id 1 with another name, and the id alone causes the 409; the
        // GET below shows that the first client was kept.
        send("POST", "/client", ANN.replace("Ann", "Other")).andExpect(status().isConflict());
        // Strict comparison fails on extra or missing fields, not only on differing values.
        mvc.perform(get("/client/1")).andExpect(status().isOk()).andExpect(content().json(ANN, true));
    }

    @Test
    void postRejectsBrokenConstraintAndUnreadableBody() throws Exception {
        // A blank name is valid JSON but breaks a field constraint, while the next request puts
        // the string "one" where the numeric id belongs, so its body can't be read; both get 400
        // and neither is stored.
        send("POST", "/client", ANN.replace("Ann", " ")).andExpect(status().isBadRequest());
        send("POST", "/client", ANN.replace("1", "\"one\"")).andExpect(status().isBadRequest());
        assertTrue(clientService.getClients().isEmpty());
    }

    @Test
    void getOfUnknownIdIs500AndId88AnswersAnotherClient() throws Exception {
        mvc.perform(get("/client/5")).andExpect(status().isInternalServerError()).andExpect(content().string(""));
        send("POST", "/client", ANN).andExpect(status().isCreated());
        mvc.perform(get("/client/88")).andExpect(status().isOk()).andExpect(content().json(ANN, true));
    }

    @Test
    void patchChangesNameAndEmail() throws Exception {
        send("POST", "/client", ANN).andExpect(status().isCreated());
        // A partial body changes only the fields it names, so the surname stays Lee. A PATCH on an
        // id that was never stored, 9, gets 404 instead.
        send("PATCH", "/client/1", "{\"name\":\"Bob\",\"email\":\"bob@y.com\"}").andExpect(status().isAccepted());
        mvc.perform(get("/client/1")).andExpect(content().json(
                "{\"id\":1,\"name\":\"Bob\",\"surname\":\"Lee\",\"email\":\"bob@y.com\"}", true));
        send("PATCH", "/client/9", "{\"name\":\"Bob\"}").andExpect(status().isNotFound());
    }

    @Test
    void patchChangesSurnameAndRejectsTooLongOne() throws Exception {
        send("POST", "/client", ANN).andExpect(status().isCreated());
        send("PATCH", "/client/1", "{\"surname\":\"Long\"}").andExpect(status().isAccepted());
        // The 28-character surname gets 400 while the 4-character one was accepted, and the GET
        // shows that "Long" survived the rejected request.
        send("PATCH", "/client/1", "{\"surname\":\"ThisSurnameIsWayTooLongForIt\"}").andExpect(status().isBadRequest());
        mvc.perform(get("/client/1")).andExpect(content().json(ANN.replace("Lee", "Long"), true));
    }

    @Test
    void rejectedPatchLeavesStoredClientUnchanged() throws Exception {
        send("POST", "/client", ANN).andExpect(status().isCreated());
        // An empty body, an unknown field, an id change and an email without a dot each get 400,
        // and the GET afterwards shows that none of them altered the stored client.
        for (String body : new String[] {"{}", "{\"age\":3}", "{\"id\":2}", "{\"email\":\"nodot\"}"}) {
            send("PATCH", "/client/1", body).andExpect(status().isBadRequest());
        }
        mvc.perform(get("/client/1")).andExpect(content().json(ANN, true));
    }

    @Test
    void serviceListsAndDeletesClients() {
        Client client = new Client(3, "Cy", "Lee", "cy@x.org");
        clientService.addClient(client);
        assertEquals(1, clientService.getClients().size());
        // deleteClient returns the removed client, and returns null once the id is gone.
        assertEquals(client, clientService.deleteClient(3));
        assertNull(clientService.deleteClient(3));
        assertTrue(clientService.getClients().isEmpty());
    }
}
