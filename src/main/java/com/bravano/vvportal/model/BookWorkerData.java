package com.bravano.vvportal.model;

public class BookWorkerData {
}
