package com.veltarel.model;

/**
 * A support request row; the list that would hold it is never loaded.
 */
public class SupportDesk {
}
