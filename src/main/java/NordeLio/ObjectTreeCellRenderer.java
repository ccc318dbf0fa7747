/*
 * Renders database object tree nodes with an icon chosen by the node's user object: catalog,
 * schema, table definition or view. Each icon is loaded from a classpath resource the first time
 * it is needed and cached in a field for later cells. Text, colors and selection come from the
 * default renderer. Nodes of any other type keep its default icon.
 */
package NordeLio;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class ObjectTreeCellRenderer extends DefaultTreeCellRenderer {
   private ImageIcon catalogIcon;
   private ImageIcon schemaIcon;
   private ImageIcon tableIcon;
   private ImageIcon viewIcon;

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // The base call must come first because it sets the text and the default icon, which setIcon
      // then overrides. The renderer returns itself as the component.
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      if (value instanceof DefaultMutableTreeNode) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
         if (node.getUserObject() instanceof CatalogInfo) {
            if (this.catalogIcon == null) {
               this.catalogIcon = this.loadIcon("/resources/catalog.png");
            }

            this.setIcon(this.catalogIcon);
         } else if (node.getUserObject() instanceof SchemaInfo) {
            if (this.schemaIcon == null) {
               this.schemaIcon = this.loadIcon("/resources/schema.png");
            }

            this.setIcon(this.schemaIcon);
         } else if (node.getUserObject() instanceof TableDefinition) {
            if (this.tableIcon == null) {
               this.tableIcon = this.loadIcon("/resources/table.png");
            }

            // Both icons are loaded here because a table definition can stand for either a table
            // or a view.
            if (this.viewIcon == null) {
               this.viewIcon = this.loadIcon("/resources/view.png");
            }

            // Only a type equal to "TABLE", ignoring case, gets the table icon; any other type,
            // such as "VIEW", gets the view icon.
            if (((TableDefinition)node.getUserObject()).getTableType().equalsIgnoreCase("TABLE")) {
               this.setIcon(this.tableIcon);
            } else {
               this.setIcon(this.viewIcon);
            }
         } else if (node.getUserObject() instanceof ViewInfo) {
            if (this.viewIcon == null) {
               this.viewIcon = this.loadIcon("/resources/view.png");
            }

            this.setIcon(this.viewIcon);
         }
      }

      return this;
   }

   private ImageIcon loadIcon(String resName) {
      ImageIcon icon = null;

      try {
         // Any failure, including errors, yields null, so the cell shows no icon. Because the
         // cache field stays null, the load is tried again on the next render.
         icon = new ImageIcon(Strings.loadResource(resName));
      } catch (Exception e) {
         ;
      } catch (Throwable e) {
         ;
      }

      return icon;
   }
}
