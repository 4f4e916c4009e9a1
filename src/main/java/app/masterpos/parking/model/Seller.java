/*
 * Mutable holder for a user's id, first name and last name, set and read field by field.
 */
package app.masterpos.parking.model;

/**
 * Plain holder for a user of the business.
 */
public class Seller {
    private int id;
    private String name;
    private String lastName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
