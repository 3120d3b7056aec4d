/*
 * Starts the Spring Boot application, which scans this package and its sub-packages for the
 * controller and service.
 */
package com.norlania.exercise;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ExerciseApplication {
	public static void main(String[] args) {
		SpringApplication.run(ExerciseApplication.class, args);
	}
}
