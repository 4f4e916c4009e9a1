/*
 * Mutable holder for the business profile fields: document type and number, address, phone,
 * receipt header and footer, and logo. Each field is set and read on its own, with no checks.
 */
package app.masterpos.parking.model;

/**
 * Plain holder for the business profile edited on the profile screen.
 */
public class ProfileBusiness {
    /**
     * An int id, the same kind of id BusinessType carries for document types. It is 0 until it is
     * set.
     */
    private int typeDocument;
    private String document;
    private String address;
    private String phone;
    private String header;
    private String footer;
    /**
     * Kept as a String exactly as set; nothing here reads or converts it.
     */
    private String logo;

    public int getTypeDocument() {
        return typeDocument;
    }

    public void setTypeDocument(int typeDocument) {
        this.typeDocument = typeDocument;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
