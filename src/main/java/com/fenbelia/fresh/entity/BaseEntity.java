/*
 * Empty Serializable base class that entity types can extend to become serializable.
 */
package com.fenbelia.fresh.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {

}
