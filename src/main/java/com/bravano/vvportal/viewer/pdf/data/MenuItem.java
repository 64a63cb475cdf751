package com.bravano.vvportal.viewer.pdf.data;

/**
 * One entry of a PDF book's outline (a book_menu row): its level in the tree, the page it opens,
 * its position in the outline and its title.
 */
public class MenuItem {

    public int bookId;
    public int level;
    public int page;
    public int order;
    public String value;

    public MenuItem(int bookId, int level, int page, int order, String value) {
        this.bookId = bookId;
        this.level = level;
        this.page = page;
        this.order = order;
        this.value = value;
    }
}
