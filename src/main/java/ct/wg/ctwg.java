/*
 * Lets operators switch chat on or off for chosen players. The command writes a boolean under the
 * key "ctwgw" into each target's persistent data, and the chat handler reads that same key on
 * every message. A message is blocked when the key holds false; players who were never targeted
 * keep chatting because the handler first checks that the key exists.
 */
package ct.wg;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(ctwg.MODID)
public class ctwg {
    public static final String MODID = "chatworking";

    public ctwg() {
        FMLJavaModLoadingContext.get().getModEventBus();
        // Registering this instance on the Forge bus is what makes both @SubscribeEvent methods
        // run; without it neither the command nor the chat check would take effect.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Builds "chatwork <players> enable|disable"; both leaves call setChatAccess and differ
        // only in the boolean passed.
        event.getDispatcher().register(
                Commands.m_82127_("chatwork")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("enable")
                                        .executes(ctx -> setChatAccess(ctx, true))
                                )
                                .then(Commands.m_82127_("disable")
                                        .executes(ctx -> setChatAccess(ctx, false))
                                )
                        )
        );
    }

    private static int setChatAccess(CommandContext<CommandSourceStack> ctx, boolean enable) throws CommandSyntaxException {
        // The argument name must match "players" as declared in the command tree, or resolution
        // fails.
        Collection<ServerPlayer> players = EntityArgument.m_91477_(ctx, "players");

        for (ServerPlayer player : players) {
            player.getPersistentData().m_128379_("ctwgw", enable);
        }

        // One target is named directly; otherwise the count is used, e.g. three targets give "Chat
        // disabled for 3 players".
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§aChat %s for %s".formatted(
                        enable ? "enabled" : "disabled",
                        players.size() == 1 ? players.iterator().next().m_7755_().getString() :
                                players.size() + " players"
                )), true);

        return 1;
    }

    // Players whose chat flag is present and false cannot send chat messages
    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player.getPersistentData().m_128441_("ctwgw") &&
                !player.getPersistentData().m_128471_("ctwgw")) {
            // Cancelling the event stops the message from being broadcast.
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("§cYou can't send messages in chat"));
        }
    }
}
