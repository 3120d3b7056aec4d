/*
 * Models a client with bean-validation constraints, and holds the checks and merge logic for PATCH
 * requests given as key-to-value maps. validPatchRequest first rejects an empty map, unknown keys
 * and any id key. It then copies the patch onto a scratch client whose defaults pass every
 * constraint, so any violation it reports comes from the patched values. update copies recognized
 * entries onto the client passed in, which may not be this instance. Keys are matched against the
 * lowercase ClientKeys constant names.
 */
package com.norlania.exercise.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Client {
    private static final Logger logger = LogManager.getLogger(Client.class);

    @Min(value = 0, message = "Wrong Id")
    @Max(value = 99, message = "Wrong Id")
    private int id;       // it is being checked by hand at PATCH request
    @NotBlank(message = "name is mandatory")
    @Size(min=1,max=20, message = "wrong name length")
    private String name;
    @NotBlank(message = "surname is mandatory")
    @Size(min=1,max=18, message = "wrong surname length")
    private String surname;
    @NotBlank(message = "email is mandatory")
    @Size(min=3, max=50, message = "wrong email length")
    @Pattern(regexp = "(.+)[.](.+)", message = "wrong email format")
    private String email;

    public Client(int id, String name, String surname, String email) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.email = email;
    }

    /**
     * Constant names are lowercase so that name() yields the exact JSON field names.
     */
    private enum ClientKeys {
        id,
        name,
        surname,
        email
    }

    /**
     * Writes into the client argument, not into this instance. Each value is cast to the field's
     * type, so a number sent for name throws ClassCastException. Keys are compared with == against
     * the constant names.
     */
    public void update(HashMap<String, Object> request, Client client) {
        for (String key: request.keySet()) {
            if (ClientKeys.id.name() == key) {
                client.setId((Integer) request.get(key));
            } else if (ClientKeys.name.name() == key) {
                client.setName((String) request.get(key));
            } else if (ClientKeys.surname.name() == key) {
                client.setSurname((String) request.get(key));
            } else if (ClientKeys.email.name() == key) {
                client.setEmail((String) request.get(key));
            }
        }
    }

    public List<String> validPatchRequest(HashMap<String, Object> request) {
        List<String> errors = new ArrayList<>();

        // An empty body counts as an error rather than as a request that changes nothing.
        if (request.isEmpty()) {
            errors.add("No fields provided to update");
            return errors;
        }

        // Only the first offending key is reported, and which key comes first follows HashMap
        // iteration order.
        for (String key: request.keySet()) {
            if (keyRecognized(key) == false) {
                errors.add("Unknown field: " + key);
                return errors;
            } else if (ClientKeys.id.name() == key) {
                errors.add("id cannot be modified");
                return errors;
            }
        }

        // apply the patch to a known-valid client and validate the result
        Client client = new Client(2, "validname", "validsurname", "cool@valid.email");
        // Every default value satisfies the constraints, so violations can come only from patched
        // fields; for example, {"name":""} yields both "name is mandatory" and "wrong name
        // length".
        update(request, client);
        errors.addAll(validateFields(client));

        return errors;
    }

    private boolean keyRecognized(String key) {
        if (ClientKeys.id.name() == key) {
            return true;
        } else if (ClientKeys.name.name() == key) {
            return true;
        } else if (ClientKeys.surname.name() == key) {
            return true;
        } else if (ClientKeys.email.name() == key) {
            return true;
        }
        return false;
    }

    private List<String> validateFields(Client client) {
        List<String> errors = new ArrayList<>();

        // A new validator factory is built on every call.
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();
        Set<ConstraintViolation<Client>> violations = validator.validate(client);
        // One message is collected for each violated constraint, in the iteration order of the
        // violation set.
        for (ConstraintViolation<Client> violation: violations) {
            errors.add(violation.getMessage());
        }

        return errors;
    }

    // region getters
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }
    // endregion

    // region setters
    public void setId(final int id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setSurname(final String surname) {
        this.surname = surname;
    }

    public void setEmail(final String email) {
        this.email = email;
    }
    // endregion

}
