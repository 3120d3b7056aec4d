/*
 * Exposes REST endpoints to read, create and partially update clients, and hands lookup and
 * storage to ClientService. POST relies on bean validation of the request body. The two exception
 * handlers turn any validation or parse failure into a bare 400. PATCH looks the client up, has
 * Client.validPatchRequest check the key map on a scratch copy, and only then changes the
 * looked-up object. Each endpoint reports its outcome only through the HTTP status it sets on the
 * response.
 */
package com.norlania.exercise.controller;

import com.norlania.exercise.model.Client;
import com.norlania.exercise.service.ClientService;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ClientController {

    private static final Logger logger = LogManager.getLogger(ClientController.class);
    @Autowired
    ClientService clientService;

    @GetMapping("/client/{id}")
    public Client client(@PathVariable int id, HttpServletResponse response) {
        logger.info("GET client/{id} endpoint triggered");

        Client client = clientService.getClient(id);
        if (client == null) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return client;
    }

    @PostMapping(value = "/client", consumes = "application/json")
    public void addClient(@Valid @RequestBody Client client, HttpServletResponse response) {
        logger.info("POST client endpoint triggered");
        // This check runs only after @Valid has accepted the body, so an id outside 0..99 is
        // answered with 400 before it could reach a 409.
        if (clientService.clientAlreadyPresent(client.getId())) {
            response.setStatus(HttpServletResponse.SC_CONFLICT);
            return;
        }

        clientService.addClient(client);

        response.setStatus(HttpServletResponse.SC_CREATED);
    }

    @PatchMapping(value = "/client/{id}", consumes = "application/json")
    public void patchClient(@PathVariable int id, @RequestBody HashMap<String, Object> requestBody, HttpServletResponse response) {
        logger.info("PATCH client/{id} endpoint triggered");

        Client client = clientService.getClient(id);
        if (client == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // The checks run against a throwaway client, so a rejected patch leaves the looked-up
        // client unchanged.
        List<String> errors = client.validPatchRequest(requestBody);
        if (!errors.isEmpty()) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // The patch is applied in place to the object returned by getClient, and no further
        // service call follows.
        client.update(requestBody, client);

        response.setStatus(HttpServletResponse.SC_ACCEPTED);
    }


    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public void handleValidationExceptions(
            MethodArgumentNotValidException ex) {
    }

    /**
     * Covers request bodies that cannot be read, such as malformed JSON or a value of the wrong
     * type for a field.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public void handleRequestBodyParsingException(
            HttpMessageNotReadableException ex) {
    }
}
