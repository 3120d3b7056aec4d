package com.norlania.exercise.service;

import com.norlania.exercise.model.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class ClientService {

    private static final Logger logger = LogManager.getLogger(ClientService.class);

    /**
     * The map is keyed by client id, held in memory only, and shared by every ClientService
     * instance because it is static.
     */
    private static final Map<Integer, Client> clients = new ConcurrentHashMap<>();

    public List<Client> getClients() {
        // Returning a copy means callers cannot add or remove map entries through the list.
        return new ArrayList<>(clients.values());
    }

    public Client getClient(int id) {
        // This returns the first stored client under any other key, in the map's iteration order.
        // If there is none, it returns a new unstored client with id 777.
        if (id == 88) {         // hardcoded specific ID case
            for (int key: clients.keySet()) {
                if (key != 88) {
                    return clients.get(key);
                }
            }

            return new Client(777, "Name", "Surname", "e@mail.com");
        }

        return clients.get(id);
    }

    public void addClient(Client client) {
        clients.put(client.getId(), client);
    }

    public boolean clientAlreadyPresent(int id) {
        return clients.containsKey(id);
    }

    public Client deleteClient(int id) {
        return clients.remove(id);
    }

}
