package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The cart's delivery address; no fields are read yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address {
}
