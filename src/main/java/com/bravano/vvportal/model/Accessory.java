package com.bravano.vvportal.model;

public class Accessory {
    public int id;
    public String name;
    public int code;
    public String subtitle;
    public String author;
    public String publisher;
    public double price;
    public double discount;
    public int flag;
    public int level;
    public int rank;
    public long timestamp;
    public long updatedAt;
}
