/*
 * Mutable record for one parking rate: an id, a name and integer prices per minute, per fraction,
 * per hour, per month, by day and by night. The full constructor fills the id, the name and the
 * first four prices, and the day and night prices are set only through their setters.
 */
package app.masterpos.parking.model;

public class TarifaModel {
    private int valorDia;
    private int valorNoche;
    private int id;
    private String nombre;
    private int valorMinuto;
    private int valorFraccion;
    private int valorHora;
    private int valorMes;

    /**
     * valorDia and valorNoche are not parameters here, so they stay 0 until setValorDia and
     * setValorNoche are called.
     */
    public TarifaModel(int id, String nombre, int valorMinuto, int valorFraccion, int valorHora, int valorMes) {
        this.id = id;
        this.nombre = nombre;
        this.valorMinuto = valorMinuto;
        this.valorFraccion = valorFraccion;
        this.valorHora = valorHora;
        this.valorMes = valorMes;
    }

    /**
     * Leaves every price at 0 and nombre null, so a caller fills the object field by field through
     * the setters.
     */
    public TarifaModel(){

    }

    public int getValorDia() {
        return valorDia;
    }

    public void setValorDia(int valorDia) {
        this.valorDia = valorDia;
    }

    public int getValorNoche() {
        return valorNoche;
    }

    public void setValorNoche(int valorNoche) {
        this.valorNoche = valorNoche;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getValorMinuto() {
        return valorMinuto;
    }

    public void setValorMinuto(int valorMinuto) {
        this.valorMinuto = valorMinuto;
    }

    public int getValorFraccion() {
        return valorFraccion;
    }

    public void setValorFraccion(int valorFraccion) {
        this.valorFraccion = valorFraccion;
    }

    public int getValorHora() {
        return valorHora;
    }

    public void setValorHora(int valorHora) {
        this.valorHora = valorHora;
    }

    public int getValorMes() {
        return valorMes;
    }

    public void setValorMes(int valorMes) {
        this.valorMes = valorMes;
    }
}
